/*
 * Supplies the communication and sharing layers with the app-wide values they request:
 * environment, device and client identity, server IPs and ports, and location-based flags. One
 * lazily created instance registers itself as the source on the CommConfig and CTShareConfig
 * singletons while it is constructed, then seeds a per-business IP map. updateServerIPList later
 * swaps in per-business lists from the mobile config, grows the combined list and asks
 * SocketFactory to re-weight IPs by ping. The IP readers and this update all lock on the instance.
 * Hotel deserialization, IM checks and share jumps are routed through Bus by string path.
 */
package ctrip.Runtime;

import android.content.Context;
import android.os.Build;

import ctrip.android.view.manager.CtripLoginManager;
import ctrip.android.location.CTCountryType;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.view.utils.SingleIdentifyDialog;
import ctrip.base.init.CrashToolInit;
import ctrip.base.init.PushServiceInit;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.CtripBusiness;
import ctrip.business.CtripBusinessBean;
import ctrip.business.bus.Bus;
import ctrip.business.cache.ApplicationCache;
import ctrip.business.comm.CommConfig;
import ctrip.business.comm.SocketFactory;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.business.share.CTShareModel;
import ctrip.business.share.util.CTShareConfig;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.sender.commonality.httpsender.system.CtripABTestingManager;
import ctrip.sender.commonality.httpsender.system.CtripMobileConfigV2Manager;
import ctrip.sender.system.LoadSender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class CtripSDKManager implements CommConfig.ICommConfigSource, CTShareConfig.IShareConfigSource {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to threads that skip the lock.
     */
    private static volatile CtripSDKManager instance = null;
    /**
     * Taken from the first getInstance call; saveClientID uses it to rebuild the action-log
     * environment.
     */
    private Context context;
    private CommConfig commConfig;
    private CTShareConfig shareConfig;

    //服务器IP列表
    private ArrayList<String> totalServerIPList = null;
    /**
     * Values are ArrayList<String> stored as Object, which is why getServerIPList casts on read.
     */
    private HashMap<String, Object> serverIPListForBusiness = null;

    public static final String kBusinessTypeKeyNewPayment = "payment_new";
    public static final String kBusinessTypeKeyCommon = "common";
    public static final String kBusinessTypeKeyHotel = "hotel";
    public static final String kBusinessTypeKeyFlight = "flight";
    public static final String kBusinessTypeKeyTrain = "train";
    public static final String kBusinessTypeKeyDestination = "destination";
    public static final String kBusinessTypeKeySchedule = "schedule";

    private CtripSDKManager(Context context){
        this.context = context;

        //通用配置管理员 初始化和监听
        commConfig = CommConfig.getInstance();
        commConfig.setCommConfigSource(this);

        //分享配置管理员 初始化和监听
        shareConfig = CTShareConfig.getInstance();
        shareConfig.setShareConfigSource(this);

        //初始化服务器IP列表
        initServerIPList();
    }

    /**
     * Double-checked locking builds the instance once; the context passed on later calls is
     * ignored.
     */
    public static CtripSDKManager getInstance(Context context){
        if (instance == null){
            synchronized (CtripSDKManager.class){
                if(instance == null){
                    instance = new CtripSDKManager(context);
                }
            }
        }
        return instance;
    }

    private void initServerIPList(){
        // This single list object backs all seven business keys until updateServerIPList replaces
        // an entry, while totalServerIPList gets its own copy so additions to the total never leak
        // into the per-key lists.
        ArrayList<String> mainIPList = new ArrayList<>(Arrays.asList(new String[]{
                "203.0.113.1",
                "203.0.113.2",
                "203.0.113.3",
                "203.0.113.4",
                "203.0.113.5",
                "203.0.113.6"
        }));
        totalServerIPList = new ArrayList<>();
        totalServerIPList.addAll(mainIPList);

        // 不同产品线的IP (通用的是所有的）
        serverIPListForBusiness = new HashMap<>();
        serverIPListForBusiness.put(kBusinessTypeKeyCommon, mainIPList);
        serverIPListForBusiness.put(kBusinessTypeKeyFlight, mainIPList);
        serverIPListForBusiness.put(kBusinessTypeKeyHotel, mainIPList);
        serverIPListForBusiness.put(kBusinessTypeKeyTrain, mainIPList);
        serverIPListForBusiness.put(kBusinessTypeKeyDestination, mainIPList);
        serverIPListForBusiness.put(kBusinessTypeKeySchedule, mainIPList);
        serverIPListForBusiness.put(kBusinessTypeKeyNewPayment, mainIPList);
    }

    /**
     * 刷新主板IP列表 (从配置中心读取各产品线的IP列表，可以用于动态更新ip）
     */
    public void updateServerIPList(){
        // Same monitor as getAllServerIPList and getServerIPList, so readers never see the map or
        // total list half updated.
        synchronized (this) {
            if (serverIPListForBusiness != null){
                // Calling put for a key that already exists only replaces its value, so iterating
                // the key set while doing so does not throw ConcurrentModificationException.
                Collection<String> collection = serverIPListForBusiness.keySet();
                for (Iterator<String> it = collection.iterator(); it.hasNext(); ) {
                    String key = (String) it.next();
                    ArrayList<String> ipList = CtripMobileConfigV2Manager.getServerIPListForCategory(key);
                    // A null or empty result keeps the current list, e.g. if "hotel" has no config
                    // entry it keeps the seeded list.
                    if (ipList != null && ipList.size() > 0) {
                        serverIPListForBusiness.put(key, ipList);
                        for (String newIP : ipList) {
                            // The contains check keeps the total free of duplicates; IPs dropped
                            // from a business list stay in the total.
                            if (!totalServerIPList.contains(newIP)) {
                                totalServerIPList.add(newIP);
                            }
                        }
                    }
                }
            }
            // Re-weighting runs even when nothing was replaced or the map is null.
            SocketFactory.getInstance().refreshIPWeightByPing();
        }
    }

    // 判断当前是那种环境
    @Override
    public CommConfig.EnvTypeEnum getCurrentEnvType() {
        // Production is checked first, then test; anything else counts as the special environment.
        return CtripConfig.isProductEnv()
                ? CommConfig.EnvTypeEnum.ENV_TYPE_PRODUCT
                : (CtripConfig.isTestEnv() ? CommConfig.EnvTypeEnum.ENV_TYPE_TEST : CommConfig.EnvTypeEnum.ENV_TYPE_SPESCIAL);
    }

    // 设备ID：MAC地址加上序列号（SDK 23 及以上）或IMEI
    @Override
    public String getDeviceID() {
        // Both branches start with the MAC address; SDK 23 and above append the build serial,
        // older versions the IMEI.
        return DeviceInfoUtil.getSDKVersionInt() >= 23 ? DeviceInfoUtil.getMacAddress() + Build.SERIAL : DeviceInfoUtil.getMacAddress() + DeviceInfoUtil.getTelePhoneIMEI();
    }

    @Override
    public String getValidExtSourceStr() {
        return ApplicationCache.getInstance().getValidExtSourceStr();
    }

    @Override
    public String getLoginTikcet() {
        // The ticket is read from the login session under the "auth_ticket" key.
        return CtripLoginManager.getLoginSessionForKey("auth_ticket");
    }

    @Override
    public String getSourceID() {
        return BusinessCommonParameter.SOURCEID;
    }

    /**
     * Not part of either config interface; no other method shown here calls it.
     */
    public String getDefaultClientID() {
        return "00000000000000000000";
    }

    @Override
    public String getClientID() {
        return BusinessController.getAttribute(CacheKeyEnum.client_id);
    }

    /**
     * 当前的clientid 是否是新版本的
     */
    @Override
    public boolean isCurrentNewClientID() {
        // Checks the stored client id, not a passed value.
        return BusinessController.isNewVersionClientID(BusinessController.getAttribute(CacheKeyEnum.client_id));
    }

    /**
     * 保存clientid
     */
    @Override
    public void saveClientID(String newClientID) {
        // The id is stored first, then the follow-up initialization runs in order; crash reporting
        // and push receive newClientID directly.
        BusinessController.saveClientID(newClientID);

        //services 更新了client id　要重新调用一次
        CtripActionLogUtil.initAppEnvironment(context);

        // 初始化ABTest
        CtripABTestingManager.getInstance().sendGetABTestModels();

        // 初始化crashTool
        CrashToolInit.setBuglyUserId(newClientID);

        // 启动push
        PushServiceInit.startPushService(newClientID);

        // 发送设备扩展信息
        LoadSender.getInstance();
        LoadSender.sendDeviceExtInfoByHttpPipe();
    }

    /**
     * 获取客户端自身启动时候创建的clientid
     */
    @Override
    public String getClientIDByClient() {
        return BusinessController.getAttribute(CacheKeyEnum.client_id_createByClient);
    }

    @Override
    public String getUserID() {
        return BusinessController.getAttribute(CacheKeyEnum.user_id);
    }

    @Override
    public String getVersion() {
        return BusinessCommonParameter.VERSION;
    }

    @Override
    public String getSystemCode() {
        return BusinessCommonParameter.SYSTEMCODE;
    }

    @Override
    public String getLanguage() {
        return "01";
    }

    // 返回总的服务器的IP列表
    @Override
    public ArrayList<String> getAllServerIPList() {
        synchronized (this) {
            // A copy is returned under the lock, so callers cannot alter the shared total list.
            return new ArrayList<>(totalServerIPList);
        }
    }

    // 根据 BusinessCode 获取ip列表
    @Override
    public ArrayList<String> getServerIPList(String businessCode) {
        synchronized (this) {
            //根据businessCode 判断是那个产品线 然后返回不同的IP列表
            CtripBusiness.BusinessTypeEnum businessTypeEnum = CtripBusiness.getBusinessTypeOfBusinessCode(businessCode);
            String businessType;
            // None, Common and any unlisted type all resolve to the common key; e.g. a payment
            // business code resolves to "payment_new".
            switch (businessTypeEnum) {
                case BusinessType_None:
                    businessType = kBusinessTypeKeyCommon;
                    break;
                case BusinessType_Common:
                    businessType = kBusinessTypeKeyCommon;
                    break;
                case BusinessType_Hotel:
                    businessType = kBusinessTypeKeyHotel;
                    break;
                case BusinessType_Flight:
                    businessType = kBusinessTypeKeyFlight;
                    break;
                case BusinessType_Payment:
                    businessType = kBusinessTypeKeyNewPayment;
                    break;
                case BusinessType_Train:
                    businessType = kBusinessTypeKeyTrain;
                    break;
                case BusinessType_Destination:
                    businessType = kBusinessTypeKeyDestination;
                    break;
                case BusinessType_Schedule:
                    businessType = kBusinessTypeKeySchedule;
                    break;
                default:
                    businessType = kBusinessTypeKeyCommon;
                    break;
            }

            // 根据业务拿到对应的IP列表
            ArrayList<String> arrayList;
            if (businessType.length() == 0) {
                // 如果找不到对应的IP列表 则返回所有ip 让他自己选用
                arrayList = new ArrayList<>(totalServerIPList);
            } else {
                // The map's own list object is returned, so a caller holds the instance that was
                // current at this moment, even after updateServerIPList puts a new one.
                arrayList = (ArrayList<String>) serverIPListForBusiness.get(businessType);
            }

            return arrayList;
        }
    }

    // 是否是支付
    @Override
    public boolean isPaymentService(String businessCode) {
        CtripBusiness.BusinessTypeEnum businessTypeEnum = CtripBusiness.getBusinessTypeOfBusinessCode(businessCode);
        // Shared by getTestIP and getTestPort to choose the payment or the general test endpoint.
        return businessTypeEnum == CtripBusiness.BusinessTypeEnum.BusinessType_Payment;
    }

    // 获取长连接的端口
    @Override
    public int getLongPort() {
        return CtripConfig.PORT;
    }

    // 获取 hot 短链接端口
    @Override
    public int getHotShortPort() {
        return CtripConfig.shortHotPort;
    }

    // 获取全部的短链接端口
    @Override
    public ArrayList<Integer> getShortPorts() {
        return CtripConfig.shortPorts;
    }

    // 获取测试环境的IP
    @Override
    public String getTestIP(String businessCode) {
        // Payment business codes get the payment test address; all others get the general test
        // server.
        return isPaymentService(businessCode) ? CtripConfig.PAYMENT_IP_TEST : CtripConfig.SERVER_IP_TEST;
    }

    // 获取测试环境的端口
    @Override
    public int getTestPort(String businessCode) {
        return isPaymentService(businessCode) ? CtripConfig.PAYMENT_PORT_TEST : CtripConfig.PORT_TEST;
    }

    /**
     * 特殊的服务器IP
     */
    @Override
    public String getSpecialIP(String businessCode) {
        String specialTestIP;
        if (isPaymentService(businessCode)) {
        }
        specialTestIP = "203.0.113.7";
        return specialTestIP;
    }

    @Override
    public int getSpecialPort(String businessCode) {
        int specialTestPort = 80;
        if (isPaymentService(businessCode)) {
        }
        specialTestPort = 443;
        return specialTestPort;
    }

    // 显示验证码
    @Override
    public void antiBot() {
        // The verification dialog is opened by a broadcast rather than a direct call.
        SingleIdentifyDialog.sendOpenIdentifyBroadcast();
    }

    // 是否开启了海外加速（且当前在海外）
    @Override
    public boolean isOverseaSpeedUpEnabled() {
        // Both the configuration switch and a cached country type of OVERSEA are required.
        return CtripMobileConfigV2Manager.isOverseaSpeedUpEnabled() && CTLocationUtil.getCachedCountryType() == CTCountryType.OVERSEA;
    }

    //国内还是国外
    @Override
    public String getCountryType() {
        // Maps Domestic to "0", OVERSEA to "1" and any other value to "2".
        CTCountryType countryType = CTLocationUtil.getCachedCountryType();
        String type = null;
        switch (countryType) {
            case Domestic:
                type = "0";
                break;
            case OVERSEA:
                type = "1";
                break;
            default:
                type = "2";
                break;
        }
        return type;
    }

    //特殊PB反序列化，交给酒店模块处理
    @Override
    public CtripBusinessBean excuteSpecialPBSerialize(byte[] pbResultArray) {
        // Deserialization is delegated to the hotel module through the "hotel/serizlizer" path
        // with no context, and the result is cast to CtripBusinessBean.
        return (CtripBusinessBean) Bus.callData(null, "hotel/serizlizer", new Object[]{pbResultArray});
    }

    //是否为IM用户
    @Override
    public boolean isIMUser() {
        Object obj = Bus.callData(null, "chat/bIMUser");
        // A null reply, such as when no handler answers, is treated as not an IM user.
        return (obj != null) ? (Boolean) obj : false;
    }

    @Override
    public void doIMOnClick(Context ctx, CTShareModel modelAction, CTShareConfig.CTIMShareResultListener listener) {
        // Forwards the share model and listener to the chat module; the call's return value is
        // discarded.
        Bus.callData(ctx, "chat/jumpSharePage", modelAction, listener);
    }
}
