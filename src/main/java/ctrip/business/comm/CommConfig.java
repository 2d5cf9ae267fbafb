/*
 * Process-wide holder of the one ICommConfigSource that supplies client identity, environment and
 * server addresses to the business layer.
 */
package ctrip.business.comm;

import ctrip.business.CtripBusinessBean;

import java.util.ArrayList;

/**
 * Holds the source that tells the business layer who the client is and where its servers are.
 * The last source set wins.
 */
public class CommConfig {

    private static final CommConfig instance = new CommConfig();
    /**
     * Volatile so a source set on one thread is seen by all others; it stays null until
     * setCommConfigSource is called, and getCommConfigSource then returns null.
     */
    private volatile ICommConfigSource commConfigSource;

    public static CommConfig getInstance() {
        return instance;
    }

    public void setCommConfigSource(ICommConfigSource source) {
        this.commConfigSource = source;
    }

    public ICommConfigSource getCommConfigSource() {
        return commConfigSource;
    }

    /**
     * Environment a request targets; getCurrentEnvType reports which one applies.
     */
    public enum EnvTypeEnum {
        ENV_TYPE_PRODUCT,
        ENV_TYPE_TEST,
        ENV_TYPE_SPESCIAL
    }

    /**
     * Client identity, environment and server addresses for business requests.
     */
    public interface ICommConfigSource {
        EnvTypeEnum getCurrentEnvType();

        String getDeviceID();

        String getValidExtSourceStr();

        String getLoginTikcet();

        String getSourceID();

        String getClientID();

        boolean isCurrentNewClientID();

        void saveClientID(String clientID);

        String getClientIDByClient();

        String getUserID();

        String getVersion();

        String getSystemCode();

        String getLanguage();

        ArrayList<String> getAllServerIPList();

        /**
         * Takes a service code, so the address list can differ per service; getAllServerIPList
         * takes none.
         */
        ArrayList<String> getServerIPList(String serviceCode);

        boolean isPaymentService(String serviceCode);

        int getLongPort();

        int getHotShortPort();

        ArrayList<Integer> getShortPorts();

        String getTestIP(String serviceCode);

        int getTestPort(String serviceCode);

        String getSpecialIP(String serviceCode);

        int getSpecialPort(String serviceCode);

        void antiBot();

        boolean isOverseaSpeedUpEnabled();

        String getCountryType();

        /**
         * Turns a byte array into a business bean, returning it as the CtripBusinessBean base
         * type.
         */
        CtripBusinessBean excuteSpecialPBSerialize(byte[] pbResultArray);

        /** Whether the current user also uses the chat service; sources without chat say no. */
        default boolean isIMUser() {
            return false;
        }
    }
}
