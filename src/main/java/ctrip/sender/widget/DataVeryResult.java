/*
 * Mutable holder for the outcome of a data check: a pass flag, a should-execute flag, an error
 * code, an error text and a name value, each read and written through a plain getter and setter.
 */
package ctrip.sender.widget;

public class DataVeryResult {
    /**
     * The defaults describe a passing check with no error: code -1, pass true, execute false and
     * empty texts.
     */
    private int errorInfo = -1;
    private boolean varifyPass = true;
    private boolean shouldExcute = false;
    private String nameInLaw = "";
    private String errorContent = "";

    public String getNameInLaw() {
        return nameInLaw;
    }

    public void setNameInLaw(String nameInLaw) {
        this.nameInLaw = nameInLaw;
    }

    public boolean isVarifyPass() {
        return varifyPass;
    }

    public void setVarifyPass(boolean varifyPass) {
        this.varifyPass = varifyPass;
    }

    public int getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(int errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getErrorContent() {
        return errorContent;
    }

    public void setErrorContent(String errorContent) {
        this.errorContent = errorContent;
    }

    public boolean isShouldExcute() {
        return shouldExcute;
    }

    public void setShouldExcute(boolean shouldExcute) {
        this.shouldExcute = shouldExcute;
    }


}
