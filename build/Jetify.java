import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Set;

/** Rewrites an Android library built on the old support library to androidx: Jetify IN.aar OUT.aar */
public class Jetify {
    /**
     * args[0] is the input archive and args[1] the output. The mapping comes from Jetifier's
     * bundled default configuration.
     */
    public static void main(String[] args) {
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, false, false, null)
                .transform2(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), false, false);
    }
}
