/*
 * Maps named request keys to service URLs and picks the URL for the environment the app is running
 * against. A single lazily created TourConfig fills a key-to-Env table once in its constructor;
 * each Env holds one fat, one uat and one prd URL for the same path. GetEnvURL, GetEnvH5URL and
 * GetEnv all make the same choice. Outside a test build they use production. In a test build they
 * read the "envType" string from the "ConfigSetting" preferences, so nothing is cached and each
 * call sees the latest setting.
 */
package ctrip.android.tour.config;

import android.content.SharedPreferences;

import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CtripConfig;

import java.util.HashMap;

/**
 * Callers obtain the shared instance through getInstance(), since the constructor is private.
 */
public class TourConfig {


    /**
     * Stays null until the first getInstance() call and is never reset afterwards.
     */
    private static TourConfig config;

    /**
     * The table is public and mutable, so other code can add or replace entries, and later
     * GetEnvURL lookups will see those changes. Each key is unique; a second put with the same key
     * would replace the earlier Env.
     */
    public HashMap<String, Env> map = new HashMap<>();


    /**
     * The three API base URLs end in a slash, so each path appended in the constructor starts with
     * a service number rather than a slash.
     */
    private final String fatDomain = "http://gateway.fws.qa.example/restapi/soa2/";
    private final String uatDomain = "https://gateway.uat.qa.example/restapi/soa2/";
    private final String prdDomain = "https://sec-m.travel.example/restapi/soa2/";

    /**
     * H5 base URLs are kept apart from the key table and are only returned whole by GetEnvH5URL.
     */
    private final String fatDomainH5 = "https://tourh5.fat.qa.example/webapp/";
    private final String uatDomainH5 = "https://m.uat.qa.example/webapp/";
    private final String prdDomainH5 = "https://m.travel.example/webapp/";

    /**
     * Synchronizing the whole method ensures that two threads calling first at the same time
     * cannot build two instances and two tables.
     */
    public static synchronized TourConfig getInstance() {
        if (config == null) {
            config = new TourConfig();
        }
        return config;
    }

    private TourConfig() {
        // Each Env gets three URLs in the order fat, uat, prd, with the same path appended to each
        // base; GetEnvURL later reads the matching fields under those names.
        map.put("index_entry", new Env(fatDomain + "10124/VacationHomePage.json", uatDomain + "10124/VacationHomePage.json", prdDomain + "10124/VacationHomePage.json"));
        map.put("index_product", new Env(fatDomain + "10294/APIGetBarginProductListForBeiJingSite.json",
                uatDomain + "10294/APIGetBarginProductListForBeiJingSite.json",
                prdDomain + "10294/APIGetBarginProductListForBeiJingSite.json"));
        map.put("index_salecity", new Env(fatDomain + "10124/GetSaleCityInfo.json", uatDomain + "10124/GetSaleCityInfo.json",
                prdDomain + "10124/GetSaleCityInfo.json"));
        map.put("config", new Env(fatDomain + "10124/Config.json", uatDomain + "10124/Config.json", prdDomain + "10124/Config.json"));

        map.put("index_ad", new Env(fatDomain + "10245/GetGlobalADListV2.json", uatDomain + "10245/GetGlobalADListV2.json", prdDomain + "10245/GetGlobalADListV2.json"));
        map.put("index_recommend", new Env(fatDomain + "10043/Recommend.json", uatDomain + "10043/Recommend.json", prdDomain + "10043/Recommend.json"));
        map.put("index_marketingadversiting", new Env(fatDomain + "10043/MarketingAdversiting.json", uatDomain + "10043/MarketingAdversiting.json", prdDomain + "10043/MarketingAdversiting.json"));
        map.put("index_guess", new Env(fatDomain + "10124/PersonalizedSearch.json", uatDomain + "10124/PersonalizedSearch.json", prdDomain + "10124/PersonalizedSearch.json"));
        map.put("index_guess_login", new Env(fatDomain + "10124/PersonalizedSearchByAuth.json", uatDomain + "10124/PersonalizedSearchByAuth.json", prdDomain + "10124/PersonalizedSearchByAuth.json"));
        map.put("index_searchDefaultCopy", new Env(fatDomain + "10043/GetSearchDefaultCopyWriter.json", uatDomain + "10043/GetSearchDefaultCopyWriter.json", prdDomain + "10043/GetSearchDefaultCopyWriter.json"));
        map.put("index_search", new Env(fatDomain + "10882/search.json", uatDomain + "10882/search.json", prdDomain + "10882/search.json"));
        map.put("index_x", new Env(fatDomain + "10124/HomePageResource.json", uatDomain + "10124/HomePageResource.json", prdDomain + "10124/HomePageResource.json"));


        map.put("index_group_travel", new Env(fatDomain + "10124/TourHomePage.json", uatDomain + "10124/TourHomePage.json", prdDomain + "10124/TourHomePage.json"));
        map.put("index_judge_leader", new Env(fatDomain + "10644/TourAssistJudgeIsLeader.json", uatDomain + "10644/TourAssistJudgeIsLeader.json", prdDomain + "10644/TourAssistJudgeIsLeader.json"));

        map.put("index_group_travel_special_grid_4", new Env(fatDomain + "10294/APIGetBarginProductListByProductType.json", uatDomain + "10294/APIGetBarginProductListByProductType.json", prdDomain + "10294/APIGetBarginProductListByProductType.json"));

        map.put("index_destination", new Env(fatDomain + "11899/navigation.json", uatDomain + "11899/navigation.json", prdDomain + "11899/navigation.json"));
        map.put("index_destinationSearch", new Env(fatDomain + "10124/AddressSelectorIntelliSenseV2.json", uatDomain + "10124/AddressSelectorIntelliSenseV2.json", prdDomain + "10124/AddressSelectorIntelliSenseV2.json"));
        map.put("index_destinationSearchDefault", new Env(fatDomain + "10043/GetSearchDefaultCopyWriter.json", uatDomain + "10043/GetSearchDefaultCopyWriter.json", prdDomain + "10043/GetSearchDefaultCopyWriter.json"));
        map.put("index_destinationGetPoi", new Env(fatDomain + "10882/GetPoi.json", uatDomain + "10882/GetPoi.json", prdDomain + "10882/GetPoi.json"));
        // This key resolves to the same three URLs as index_search, so both keys reach the same
        // endpoint.
        map.put("index_destinationGetSearchPid", new Env(fatDomain + "10882/search.json", uatDomain + "10882/search.json", prdDomain + "10882/search.json"));
        // Unlike the other paths, this one has no .json suffix, so the URL is used exactly as
        // written here.
        map.put("index_xiangce", new Env(fatDomain + "10863/json/FileManageV2", uatDomain + "10863/json/FileManageV2", prdDomain + "10863/json/FileManageV2"));
        map.put("index_zhuTiYou", new Env(fatDomain + "10882/GetAllThemes.json", uatDomain + "10882/GetAllThemes.json", prdDomain + "10882/GetAllThemes.json"));
        map.put("index_youhuijuan", new Env(fatDomain + "10124/GetUserPromotionStatus.json", uatDomain + "10124/GetUserPromotionStatus.json", prdDomain + "10124/GetUserPromotionStatus.json"));



        //顾问相关地址
        map.put("index_location",new Env(fatDomain+"11372/VtmImUploadUserCoordinates.json",uatDomain+"11372/VtmImUploadUserCoordinates.json",prdDomain+"11372/VtmImUploadUserCoordinates.json"));//上传位置信息
        map.put("index_getAdvisorinfo",new Env(fatDomain+"11419/getAdvisorInfo.json",uatDomain+"11419/getAdvisorInfo.json",prdDomain+"11419/getAdvisorInfo.json"));//获取顾问详情
        // Only the fat URL carries the subEnv=fat1 query string; the uat and prd URLs for this key
        // have no query string.
        map.put("index_recommendAdvisors",new Env(fatDomain+"11419/recommendAdvisor.json?subEnv=fat1",uatDomain+"11419/recommendAdvisor.json",prdDomain+"11419/recommendAdvisor.json"));//获取推荐顾问列表
        map.put("index_VTM_invitedStatus",new Env(fatDomain+"11372/VtmGetInvitedStatusByUid.json",uatDomain+"11372/VtmGetInvitedStatusByUid.json",prdDomain+"11372/VtmGetInvitedStatusByUid.json"));//会员是否绑定过顾问
        map.put("index_getUserToken",new Env(fatDomain+"11419/encryptUserToken.json",uatDomain+"11419/encryptUserToken.json",prdDomain+"11419/encryptUserToken.json"));//获取大B的token
        map.put("index_getLoginUserAdvisorInfo",new Env(fatDomain+"11419/getLoginUserAdvisorInfo.json",uatDomain+"11419/getLoginUserAdvisorInfo.json",prdDomain+"11419/getLoginUserAdvisorInfo.json"));//查询用户绑定的顾问信息
        map.put("index_ApplyJoinGroup",new Env(fatDomain+"11372/VtmImHomeApplyJoinGroup.json",uatDomain+"11372/VtmImHomeApplyJoinGroup.json",prdDomain+"11372/VtmImHomeApplyJoinGroup.json"));//供应商投诉群组申请接口
        map.put("index_CreateOrderEventRequest",new Env(fatDomain+"11380/createOrderEvent.json",uatDomain+"11380/createOrderEvent.json",prdDomain+"11380/createOrderEvent.json"));//查询订单信息
        map.put("search_detail", new Env(fatDomain + "10124/AggregateProductSearchDetail.json", uatDomain + "10124/AggregateProductSearchDetail.json", prdDomain + "10124/AggregateProductSearchDetail.json")); //details
        map.put("oneday_travel_search", new Env(fatDomain + "10124/ProductSearchV3.json", uatDomain + "10124/ProductSearchV3.json", prdDomain + "10124/ProductSearchV3.json")); //搜索列表1日游
        map.put("create_collection", new Env(fatDomain + "10124/CreateFavorite.json", uatDomain + "10124/CreateFavorite.json", prdDomain + "10124/CreateFavorite.json")); //添加收藏
        map.put("cancel_collection", new Env(fatDomain + "10124/CancelFavorite.json", uatDomain + "10124/CancelFavorite.json", prdDomain + "10124/CancelFavorite.json")); //取消收藏
        map.put("is_my_favorites", new Env(fatDomain + "10108/IsMyFavorites.json", uatDomain + "10108/IsMyFavorites.json", prdDomain + "10108/IsMyFavorites.json")); //是否已经收藏
        map.put("create_trace", new Env(fatDomain + "10124/CreateTrace.json", uatDomain + "10124/CreateTrace.json", prdDomain + "10124/CreateTrace.json")); //创建足迹
        map.put("create_aggregate_trace", new Env(fatDomain + "10124/CreateAggregateTrace.json", uatDomain + "10124/CreateAggregateTrace.json", prdDomain + "10124/CreateAggregateTrace.json")); //创建聚合足迹
        map.put("package_link", new Env(fatDomain + "10203/packageLink.json", uatDomain + "10203/packageLink.json", prdDomain + "10203/packageLink.json")); //分享链接生成
        map.put("get_recommend_cities", new Env(fatDomain + "10124/GetRecommendCities.json", uatDomain + "10124/GetRecommendCities.json", prdDomain + "10124/GetRecommendCities.json")); //获取猜你喜欢城市
        map.put("get_aggregate_trace", new Env(fatDomain + "10124/GetAggregateTrace.json", uatDomain + "10124/GetAggregateTrace.json", prdDomain + "10124/GetAggregateTrace.json")); //查询用户足迹
        map.put("get_my_trace", new Env(fatDomain + "10124/GetMyTrace.json", uatDomain + "10124/GetMyTrace.json", prdDomain + "10124/GetMyTrace.json"));//查询我的足迹
        map.put("getUserExtensionInfo", new Env(fatDomain + "10124/GetUserExtensionInfo.json", uatDomain + "10124/GetUserExtensionInfo.json", prdDomain + "10124/GetUserExtensionInfo.json")); //获取用户是否有码

        map.put("getHotSearchPoi",new Env(fatDomain + "10882/GetHotSearchPoi.json",uatDomain + "10882/GetHotSearchPoi.json",prdDomain + "10882/GetHotSearchPoi.json"));



        map.put("index_HasCrmViewPermission",new Env(fatDomain+"11419/HasCrmViewPermission.json",uatDomain+"11419/HasCrmViewPermission.json",prdDomain+"11419/HasCrmViewPermission.json"));//判断是否具备新增视角
        map.put("index_VtmImHomeGetGroupDetailInfo",new Env(fatDomain+"11372/VtmImHomeGetGroupDetailInfo.json",uatDomain+"11372/VtmImHomeGetGroupDetailInfo.json",prdDomain+"11372/VtmImHomeGetGroupDetailInfo.json"));//供应商服务群组详情
        map.put("index_GetIMSessionUrls",new Env(fatDomain+"11419/getIMSessionUrls.json",uatDomain+"11419/getIMSessionUrls.json",prdDomain+"11419/getIMSessionUrls.json"));//获取IM会话地址


    }


    /*获取 env 对应的域名*/

    public String GetEnvURL(String key) {
        // An unknown key, including null (which HashMap accepts), returns an empty string instead
        // of throwing, so callers must check for "" themselves.
        if (null == map.get(key)) {

            return "";
        }

        String runEnv = "";
        String url = "";
        // Outside a test build, the stored preference is never read and the method always falls
        // through to the prd URL.
        if (CtripConfig.isTestEnv()) {

            // Mode 0 is Context.MODE_PRIVATE. The preferences are read again on every call, so a
            // change to envType takes effect on the next lookup.
            SharedPreferences share = BusinessController.getApplication().getSharedPreferences("ConfigSetting", 0);
            // With no stored envType the default is "UAT", so a test build that has never chosen
            // an environment gets uat URLs.
            runEnv = share.getString("envType", "UAT");
            // The comparison is exact and case-sensitive. For example, "FAT" with key
            // "index_entry" gives fatDomain + "10124/VacationHomePage.json", while "fat" or "PROD"
            // matches neither branch.
            if (runEnv.equals("FAT")) {
                return map.get(key).fat;
            } else if (runEnv.equals("UAT")) {
                return map.get(key).uat;
            }

        }
        // Reached both in non-test builds and in test builds whose envType is neither "FAT" nor
        // "UAT".
        url = map.get(key).prd;
        return url;

    }

    /**
     * Works like GetEnvURL but needs no key: it returns one of the three H5 base URLs, and callers
     * append their own page path.
     */
    public String GetEnvH5URL() {
        String url = "";
        String evnType;
        // The same choice as GetEnvURL applies: "FAT" gives the fat URL, "UAT" or an unset value
        // gives the uat URL, and anything else gives the prd URL.
        if (CtripConfig.isTestEnv()) {
            SharedPreferences share = BusinessController.getApplication().getSharedPreferences("ConfigSetting", 0);
            evnType = share.getString("envType", "UAT");
            if (evnType.equals("FAT")) {
                url = fatDomainH5;
            } else if (evnType.equals("UAT")) {
                url = uatDomainH5;
            } else {
                // A test build whose stored envType is something else, such as "PROD", still gets
                // the production H5 base here.
                url = prdDomainH5;
            }
        } else {
            url = prdDomainH5;
        }


        return url;

    }


    /**
     * Reports the environment name rather than a URL. Callers can compare it with the same
     * strings, but in test builds any stored value is passed through unchanged.
     */
    public String GetEnv() {
        // Non-test builds always report "PROD" without touching preferences.
        String evnType = "PROD";
        if (CtripConfig.isTestEnv()) {
            SharedPreferences share = BusinessController.getApplication().getSharedPreferences("ConfigSetting", 0);
            // In a test build the result is the raw stored string, or "UAT" when none is stored.
            // It may therefore be a value that GetEnvURL would treat as production.
            evnType = share.getString("envType", "UAT");
        }

        return evnType;

    }


}
