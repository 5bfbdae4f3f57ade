package com.welnelio.vinaresearch.models;

/**
 * A key-value row that also says whether it applies to the family, the individual, or both.
 */
public class FourColumnsModel extends KeyValueModel {
    private boolean isFamily;
    private boolean isIndividual;

    public boolean isFamily() {
        return isFamily;
    }

    public void setIsFamily(boolean isFamily) {
        this.isFamily = isFamily;
    }

    public boolean isIndividual() {
        return isIndividual;
    }

    public void setIsIndividual(boolean isIndividual) {
        this.isIndividual = isIndividual;
    }
}
