#!/usr/bin/env bash
# Unpacks the Android libraries that Maven copied to target/aar, jetifies the ones built on the old
# support library, puts their classes in target/classes (those of test-only ones, in target/test-aar,
# in target/test-classes), and compiles the app's resources with theirs: R goes to target/generated-sources/r, the resource table to target/resources.ap_.
# $1: the class path of jetifier-processor.
set -euo pipefail
T=target
mkdir -p $T/classes $T/generated-sources/r
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    case "$aar" in *material-dialogs*|*materialprogressbar*|*material-spinner*)
      java -cp "$1" build/Jetify.java "$aar" "$d.jetified"
      mv "$d.jetified" "$aar";;
    esac
    unzip -qo "$aar" -d "$d"
  fi
  unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
done
mkdir -p $T/test-classes
for aar in $T/test-aar/*.aar; do
  if [ ! -e "$T/aar/$(basename "$aar")" ]; then
    unzip -p "$aar" classes.jar > $T/test-aar/classes.jar
    unzip -qo $T/test-aar/classes.jar -d $T/test-classes -x 'META-INF/*'
  fi
done
res=() pkgs=()
for d in $T/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
