/*
 * Downloads, pages and caches a member's saved passenger list, and sends add, edit and delete
 * requests for single passengers; results are kept in SessionCache under passengerList and
 * passengerListPageIndex. A download goes through isNeedSendService or straight to
 * sendGetPassengerList. Its callback resets or appends the cached list, derives page totals,
 * updates the singleton's loading state, then notifies every registered listener once through
 * operateInterfacePool. Sync callers block on a CountDownLatch that such a notification releases.
 * Add, edit and delete mirror the server result into the cached list via updatePassengerList and
 * set a static change flag that forces the next download; for non-member logins they only change
 * the local list.
 */
package ctrip.android.personinfo.passenger;

import ctrip.android.view.manager.CtripLoginManager;
import ctrip.android.personinfo.DownloaderStateEnum;
import ctrip.android.personinfo.OperateStateEnum;
import ctrip.android.personinfo.passenger.model.CommonPassengerGetRequest;
import ctrip.android.personinfo.passenger.model.CommonPassengerGetResponse;
import ctrip.android.personinfo.passenger.model.CommonPassengerInfoBackItemModel;
import ctrip.android.personinfo.passenger.model.CommonPassengerInfoGetItemModel;
import ctrip.android.personinfo.passenger.model.CommonPassengerSavRetRequest;
import ctrip.android.personinfo.passenger.model.CommonPassengerSavRetResponse;
import ctrip.android.personinfo.passenger.model.CtripFFPModel;
import ctrip.android.personinfo.passenger.model.CtripPassengerModel;
import ctrip.android.personinfo.passenger.model.ParameterGetPairModel;
import ctrip.android.personinfo.passenger.model.ParameterSavRetPairModel;
import ctrip.android.personinfo.passenger.model.QueryConditionGetPairModel;
import ctrip.android.personinfo.userinfo.model.MemberUserCertifiedGetItemModel;
import ctrip.android.personinfo.userinfo.model.MemberUserFFPInfoBackItemModel;
import ctrip.android.personinfo.userinfo.model.MemberUserFFPInfoGetItemModel;
import ctrip.android.personinfo.userinfo.model.MemberUserFFPInfoSavRetItemModel;
import ctrip.android.personinfo.userinfo.model.MemberUserHistoryBackItemModel;
import ctrip.android.personinfo.userinfo.model.MemberUserHistoryGetItemModel;
import ctrip.android.personinfo.userinfo.model.MemberUserIDCardInfoBackItemModel;
import ctrip.android.personinfo.userinfo.model.MemberUserIDCardInfoGetItemModel;
import ctrip.android.personinfo.userinfo.model.MemberUserIDCardInfoSavRetItemModel;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.cache.SessionCache;
import ctrip.business.enumclass.BasicOperateTypeEnum;
import ctrip.business.enumclass.BusinessTypeEnum;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.business.viewmodel.IDCardChildModel;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * 常用乘机人下载、处理
 */
public class CtripPassengerManager  extends Sender{
	/**
	 * 记录总共可以选择的页数(乘机人)
	 */
	private static int __totalPage =0;
	
	/**
	 * Passenger total from the first response after a page-1 reset; isNeedSendService compares the
	 * cached list size against it when a flight refresh decides whether to fetch again.
	 */
	private static int __totalCount =0;
	/**
	 * 每页最多选择乘机人数量
	 */
	private static final int  PASSENGER_NUM_PER_SIZE =50;
	/**
	 * 是否在乘机人下载时请求History Info
	 */
	private static boolean needHistory;
	/**
	 * Value sent as the NeedHistory query condition; setHistoryInfoSize keeps it in step with
	 * needHistory, and it is 1 after singleton creation or clean.
	 */
	private static int historyNum;
	/**
	 * 是否从机票来拉取的乘机人信息
	 */
	private static boolean isFromFlight;
	/**
	 * Response callbacks write the loading state through getInstance(), so the singleton's state
	 * is the one that reflects a finished download.
	 */
	private static CtripPassengerManager instance;
	/**
	 * 存储编辑# 保存# 添加乘机人后，返回的model
	 */
	private static CtripPassengerModel _changedPassengerModel = null;
	/**
	 * 记录常用乘机人数据变化
	 */
	private static boolean isPassengerListChange =false;
	/**
	 * 获取乘机人状态
	 */
	private DownloaderStateEnum stateEnum =DownloaderStateEnum.init;
	/**
	 * 获取乘机人的回调接口列表
	 */
	private ArrayList<GetPassengerListInterface> getpersonList;
	
	
	/**
	 * Creates the singleton on first call, and only then resets the static counters and flags to
	 * their defaults (history requested with size 1, not in flight mode); later calls return the
	 * same object and leave the statics alone.
	 */
	public static CtripPassengerManager getInstance()
	{
		if(instance ==null)
		{
			instance = new CtripPassengerManager();
			__totalPage=0;
			__totalCount=0;
			needHistory =true;
			historyNum =1;
			isFromFlight =false;
			_changedPassengerModel =null;
		}
		return instance;
	}
	
	public CtripPassengerManager ()
	{
		stateEnum = DownloaderStateEnum.init;
		getpersonList =new ArrayList<GetPassengerListInterface>();
	}
	
	/**
	 * 设置是否需要请求History Info
	 * @param num
	 */
	public static void setHistoryInfoSize(int num)
	{
		// A positive num is sent as NeedHistory on later page requests; zero or negative drops
		// that query condition from the request entirely.
		if(num >0)
		{
			needHistory =true;
			historyNum =num;
		}else
		{
			needHistory =false;
			historyNum =0;
		}
	}
	
	/**
	 * Stays 0 until the first successful page response after a reset, which sendGetPassengerList
	 * also treats as "total unknown".
	 */
	public int getTotalPage()
	{
		return __totalPage;
	}
	
	/**
	 * 清除登录与资源状态
	 */
	public void clean()
	{
		// Restores the defaults but leaves registered listeners and the SessionCache list and page
		// index as they are, so getPassengerList still returns the old rows until page 1 is
		// fetched again.
		stateEnum =DownloaderStateEnum.init;
		__totalPage =0;
		__totalCount =0;
		isPassengerListChange =false;
		isFromFlight =false;
		needHistory =true;
		historyNum =1;
		_changedPassengerModel =null;
	}
	
	/**
	 * 注册获取乘机人后的Listener
	 * @param getpersonListInterface
	 */
	public void  registGetPassengerData(GetPassengerListInterface getpersonListInterface)
	{
		// Registration may fire at once: operateInterfacePool notifies all pending listeners when
		// data is already loaded and no forced refresh is pending.
		operateInterfacePool(0x01, false, null, getpersonListInterface);
	}
	
	/**
	 * 取消全部获取乘机人后的Listener
	 */
	public void  unRegistGetPersonData()
	{
		// Passing a null listener makes operateInterfacePool clear the whole pool.
		operateInterfacePool(0x02, false, null, null);
	}
	
	/**
	 * 取消获取乘机人后的Listener
	 * @param getpersonListInterface
	 */
	public void  unRegistGetPersonData(GetPassengerListInterface getpersonListInterface)
	{
		// Removes only this listener; one that is not registered is simply not found by
		// ArrayList.remove.
		operateInterfacePool(0x02, false, null, getpersonListInterface);
	}
	
	/**
	 * 发送获取乘机人结束消息
	 * @param isSuccess
	 * @param responseEntity
	 */
	public void sendMessageFinishGetPassenger(boolean isSuccess, BusinessResponseEntity responseEntity)
	{
		// Listeners are one-shot: all of them are notified and the pool is emptied, so a waiter
		// must register again for the next download.
		operateInterfacePool(0x03, isSuccess, responseEntity, null);
	}
	
	/**
	 * 处理问题交予同步方法处理
	 * @param opreateType
	 * @param isSuccess
	 * @param responseEntity
	 * @param getpersonListInterface
	 */
	private synchronized void operateInterfacePool(int opreateType, boolean isSuccess, BusinessResponseEntity responseEntity,GetPassengerListInterface getpersonListInterface)
	{
		// Every add, remove and dispatch goes through this synchronized method so they never
		// interleave; listener callbacks run while the monitor is held.
		if(getpersonList ==null)
		{
			getpersonList =new ArrayList<GetPassengerListInterface>();
		}
		switch (opreateType) {
		case 0x01:
			getpersonList.add(getpersonListInterface);
			// With no forced refresh pending and data already loaded, or for a non-member who
			// never downloads, there may be no download to wait for, so every pending listener is
			// released at once; sendMessageFinishGetPassenger re-enters this method, which Java's
			// reentrant monitor allows.
			if(!isNeedForceUpdate())
			{
				//不是强制刷新,判断是否成功拉取了乘机人信息
				DownloaderStateEnum stateEnum = getLoadingState(OperateStateEnum.Read, null);
				if(stateEnum==DownloaderStateEnum.isLoadingSuccess|| CtripLoginManager.isNonMemberLogin())
				{
					this.sendMessageFinishGetPassenger(true, null);
				}
			}
			break;
		case 0x02:
			if(getpersonListInterface!=null)
			{
				getpersonList.remove(getpersonListInterface);
			}else
			{
				getpersonList.clear();
			}
			break;
		case 0x03:
			//发送获得数据消息
			for (GetPassengerListInterface temp : getpersonList) {
				temp.GetPassengerFinished(isSuccess, responseEntity);
			}
			// Clearing right after dispatch is what makes each registration fire at most once.
			getpersonList.clear();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取或更新乘机人下载状态
	 * @param opeateEnum
	 * @param stateTemp
	 * @return
	 */
	public synchronized DownloaderStateEnum getLoadingState(OperateStateEnum opeateEnum,DownloaderStateEnum stateTemp)
	{
		DownloaderStateEnum stateEnum2;
		// Read returns the current state; any other operation first stores stateTemp and returns
		// it, so one monitor guards both reading and writing the download state.
		if(opeateEnum==OperateStateEnum.Read)
		{
			stateEnum2 =stateEnum;
		}else
		{
			stateEnum =stateTemp;
			stateEnum2 =stateEnum;
		}
		return stateEnum2;
	}
	
	/**
	 * 开启互通逻辑，尝试下载乘机人
	 * @param isSync
	 */
	public void downloadPassenger(boolean isSync)
	{
		// Only member logins download; for anyone else this returns without sending or notifying.
		if(CtripLoginManager.isMemberLogin())
		{
			//如果当前状态需要Send，发送通信
			if(isNeedSendService())
			{
				// isNeedSendService may itself notify listeners (already loaded) and return false;
				// when it returns true the request is always for page 1, which restarts the cached
				// list.
				sendGetPassengerList(1);
			}
			//如果下载中，等待返回，同步读取
			if((getLoadingState(OperateStateEnum.Read, null)==DownloaderStateEnum.isLoading)&&isSync)
			{
				// Sync mode blocks the calling thread until the pending download reports, using a
				// latch that a one-shot listener releases.
				final CountDownLatch countDown =new CountDownLatch(1);
				//等待下载并处理结果
				GetPassengerListInterface waitListener =new GetPassengerListInterface() {
					
					@Override
					public void GetPassengerFinished(boolean isSuccess,
							BusinessResponseEntity responseEntity) {
						countDown.countDown();
					}
				};
				registGetPassengerData(waitListener);
				// State is checked again after registering: if the download finished between the
				// first check and the registration, its notification may already be gone, and the
				// latch would never be released without this.
				if(getLoadingState(OperateStateEnum.Read, null)!=DownloaderStateEnum.isLoading)
				{
					unRegistGetPersonData(waitListener);
					countDown.countDown();
				}
				// An interrupt only prints the stack trace and returns without waiting further.
				try {
					countDown.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
		
		/**
		 * 获取乘机人信息列表
		 * @param pageIndex 页码
		 */
		public SenderResultModel sendGetPassengerList(final int pageIndex)
		{
			//请求乘机人信息
			getLoadingState(OperateStateEnum.Update, DownloaderStateEnum.isLoading);
			//判断是否能发送服务
			SenderResultModel resultModel =checkValueAndGetSenderResul(new CheckValueInterface() {
				
				@Override
				public boolean checkValue(String fatherToken,StringBuilder logTrace) {
					boolean isCanSend = false;
					//判断页码合法性
					if(pageIndex>__totalPage&&__totalPage!=0)
					{
						//更新状态
						getLoadingState(OperateStateEnum.Update, DownloaderStateEnum.isLoadingFail);
						//提示错误
						BusinessResponseEntity responseEntity =BusinessResponseEntity.getInstance();
						responseEntity.setResponseState("1");
						responseEntity.setErrorCode(90004);
						responseEntity.setErrorInfo("当前已是最后一页");
						sendMessageFinishGetPassenger(false, responseEntity);
					}else
					{
						isCanSend =true;
					}
					return isCanSend;
				}
			},"sendGetPassengerList");
			
			if(resultModel.isCanSender())
			{
				BusinessRequestEntity requestEntity =BusinessRequestEntity.getInstance();
				CommonPassengerGetRequest request =new CommonPassengerGetRequest();
				ParameterGetPairModel paraModel =new ParameterGetPairModel();
				paraModel.key ="BizType";
				paraModel.value ="BASE";
				request.parameterPairList.add(paraModel);
				QueryConditionGetPairModel queryModel =new QueryConditionGetPairModel();
				queryModel.key ="PageIndex";
				queryModel.value =Integer.toString(pageIndex);
				request.queryConditionPairList.add(queryModel);
				QueryConditionGetPairModel queryModel1 =new QueryConditionGetPairModel();
				queryModel1.key ="PageSize";
				// Page size is 200 while isFromFlight is set, the same as four normal pages of 50;
				// the page-index bookkeeping in the success callback relies on that ratio.
				queryModel1.value =Integer.toString(isFromFlight?200:PASSENGER_NUM_PER_SIZE);
				request.queryConditionPairList.add(queryModel1);
				QueryConditionGetPairModel queryModel3 =new QueryConditionGetPairModel();
				queryModel3.key ="NeedCertifiedPassenger";
				queryModel3.value = "1";
				request.queryConditionPairList.add(queryModel3);
				// NeedHistory is added only when setHistoryInfoSize last left a positive count.
				if(needHistory)
				{
					QueryConditionGetPairModel queryModel2 =new QueryConditionGetPairModel();
					queryModel2.key ="NeedHistory";
					queryModel2.value =Integer.toString(historyNum);
					request.queryConditionPairList.add(queryModel2);
				}
				requestEntity.setRequestBean(request);
				SenderCallBack callBack =new SenderCallBack() {
					
					@Override
					public boolean senderSuccess(SenderTask task, int index) {
						//设置缓存，更新总共页数
						if(pageIndex ==1)
						{
							__totalPage =0;
							__totalCount =0;
							//清理数据
							ArrayList<CtripPassengerModel> passengerList = new ArrayList<CtripPassengerModel>();
							SessionCache.getInstance().put(SessionCache.SessionCacheEnum.passengerList,
									passengerList);
						}
						BusinessResponseEntity responseEntity =task.getResponseEntityArr()[index];
						CommonPassengerGetResponse response =(CommonPassengerGetResponse)responseEntity.getResponseBean();
						
						
						//将model 转成 CtripPassengerModel
						ArrayList<CtripPassengerModel> passengerList = new ArrayList<CtripPassengerModel>();
						CtripPassengerModel passengerModelTemp;
						for (CommonPassengerInfoGetItemModel passengerItemModel : response.commonPassengerInfoGetItemList) {
							passengerModelTemp =CtripPassengerModel.createPassengerModelFromServiceModel(passengerItemModel);
							passengerList.add(passengerModelTemp);
						}
						
						// __totalPage is computed once per reset and always in pages of 50, even
						// for a 200-row flight fetch: 120 passengers give 120/50 = 2 remainder 20,
						// so 3 pages; 100 give exactly 2.
						if(__totalPage ==0)
						{
							__totalCount =response.passengerCount;
							//更新分页
							__totalPage =response.passengerCount%PASSENGER_NUM_PER_SIZE ==0? response.passengerCount/PASSENGER_NUM_PER_SIZE : response.passengerCount/PASSENGER_NUM_PER_SIZE+1;
						}
						
						//加入到旧数据成列表
						ArrayList<CtripPassengerModel> oldPassengerList = getPassengerList();
						oldPassengerList.addAll(passengerList);
						SessionCache.getInstance().put(SessionCache.SessionCacheEnum.passengerList, oldPassengerList);
						// Records how far paging has reached, in units of 50. One 200-row flight
						// page covers four normal pages: with 150 passengers that is all 3 pages,
						// so the index is 3 and hasMore is false; with 450 the index is 4 of 9 and
						// loadMore asks for page 5. Outside flight mode the requested page is
						// stored.
						if(response.passengerCount<200&&isFromFlight)
						{
							SessionCache.getInstance().put(SessionCache.SessionCacheEnum.passengerListPageIndex, __totalPage);
						}else
						{
							SessionCache.getInstance().put(SessionCache.SessionCacheEnum.passengerListPageIndex, isFromFlight?4:pageIndex);
						}
						// Order on success: state set to loaded, forced-refresh flag cleared,
						// flight mode cleared so the next request uses page size 50, and listeners
						// notified last so they see the updated cache.
						getInstance().getLoadingState(OperateStateEnum.Update, DownloaderStateEnum.isLoadingSuccess);
						//刷新完成
						resetPassengerListChange();
						isFromFlight =false;
						sendMessageFinishGetPassenger(true, responseEntity);
						return true;
					}
					
					@Override
					public boolean senderFail(SenderTask task, int index) {
						// Failure also leaves flight mode and marks the state failed, so the next
						// isNeedSendService sends again; listeners receive the failed response
						// entity.
						isFromFlight =false;
						getInstance().getLoadingState(OperateStateEnum.Update, DownloaderStateEnum.isLoadingFail);
						BusinessResponseEntity responseEntity =task.getResponseEntityArr()[index];
						sendMessageFinishGetPassenger(false, responseEntity);
						return false;
					}
				};
				
				this.senderService(resultModel, callBack, requestEntity);
			}
			return resultModel;
		}
		
		/**
		 * 跟互通协调，是否需要发送请求
		 * @return
		 */
		private boolean isNeedSendService()
		{
			// Decides whether page 1 must be sent. A pending change always sends. Flight mode and
			// the current download state decide the other cases, and some cases notify listeners
			// as a side effect.
			boolean isNeedSender =true;
			if(CtripLoginManager.isMemberLogin())
			{
				//需要强制更新，立即发送
				if(isNeedForceUpdate())
				{
					isNeedSender =true;
				}else
				{
					// In flight mode a fetch happens when the cache is empty, or holds fewer than
					// 200 rows and fewer than the server total. For example, 80 cached of 120
					// sends; 120 of 120, or 200 of 500, skips and leaves flight mode.
					if(isFromFlight)
					{
						ArrayList<CtripPassengerModel> passengerList = getPassengerList();
						if(passengerList!=null&&passengerList.size()!=0)
						{
							if(passengerList.size()<200&&passengerList.size()<__totalCount)
							{
								//获取缓存
								isNeedSender=true;
							}else
							{
								//不需要拉取
								isFromFlight =false;
								isNeedSender =false;
							}
						}else
						{
							//获取缓存
							isNeedSender =true;
						}
					}else
					{
						//不需要强制刷新
						switch (getLoadingState(OperateStateEnum.Read, null)) {
						// Already loaded with a non-empty cache means there is nothing to send, so
						// waiting listeners are released with success and no response entity.
						case isLoadingSuccess:
							if(isNeedGetPersonList())
							{
								isNeedSender =true;
							}else
							{
								isNeedSender =false;
								sendMessageFinishGetPassenger(true,null);
							}
							break;
						case isLoadingFail:
							isNeedSender =true;
							break;
						// A download already in flight is not duplicated; callers wait for its
						// notification instead.
						case isLoading:
							isNeedSender =false;
							break;
						case init:
							isNeedSender =true;
							break;
						default:
							break;
						}
					}
				}
			}else
			{
				// Non-members have no server list, so waiting listeners get success immediately.
				isNeedSender =false;
				sendMessageFinishGetPassenger(true,null);
			}
			return isNeedSender;
		}
		
		/**
		 * 是否需要获取用户信息
		 * @return
		 */
		private boolean isNeedGetPersonList( )
		{
			// True only for a member login whose cached list is null or empty.
			boolean isNeedGetPersonList =false;
			if(CtripLoginManager.isMemberLogin())
			{
				ArrayList<CtripPassengerModel> personList =getPassengerList();
				if(personList == null)
				{
					isNeedGetPersonList =true;
				}
				if(personList !=null)
				{
					if(personList.size() ==0)
					{
						isNeedGetPersonList =true;
					}
				}
			}
			return isNeedGetPersonList;
		}
		
		
		/**
		 * 刷新乘机人信息列表
		 */
		public void refreshPassengerList(boolean isSync)
		{
			if(CtripLoginManager.isMemberLogin())
			{
				// Unlike downloadPassenger, this skips isNeedSendService and always requests page
				// 1, so the cached list is rebuilt when the response arrives; the sync wait works
				// the same way.
				sendGetPassengerList(1);
				//如果下载中，等待返回，同步读取
				if((getLoadingState(OperateStateEnum.Read, null)==DownloaderStateEnum.isLoading)&&isSync)
				{
					final CountDownLatch countDown =new CountDownLatch(1);
					//等待下载并处理结果
					GetPassengerListInterface waitListener =new GetPassengerListInterface() {
						
						@Override
						public void GetPassengerFinished(boolean isSuccess,
								BusinessResponseEntity responseEntity) {
							countDown.countDown();
						}
					};
					registGetPassengerData(waitListener);
					if(getLoadingState(OperateStateEnum.Read, null)!=DownloaderStateEnum.isLoading)
					{
						unRegistGetPersonData(waitListener);
						countDown.countDown();
					}
					try {
						countDown.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * 拉取更多乘机人
		 */
		public void loadMorePassengerList(boolean isSync)
		{
			if(CtripLoginManager.isMemberLogin())
			{
				//查询当前下标值
				Integer i = (Integer)SessionCache.getInstance().get(
						SessionCache.SessionCacheEnum.passengerListPageIndex);
				// The stored index counts pages of 50 already loaded; when none is stored 0 is
				// used, so the first call requests page 1. A page past __totalPage is rejected
				// inside sendGetPassengerList with error 90004.
				i = i != null ? i : 0;
				
				sendGetPassengerList(i + 1);
				//如果下载中，等待返回，同步读取
				if((getLoadingState(OperateStateEnum.Read, null)==DownloaderStateEnum.isLoading)&&isSync)
				{
					final CountDownLatch countDown =new CountDownLatch(1);
					//等待下载并处理结果
					GetPassengerListInterface waitListener =new GetPassengerListInterface() {
						
						@Override
						public void GetPassengerFinished(boolean isSuccess,
								BusinessResponseEntity responseEntity) {
							countDown.countDown();
						}
					};
					registGetPassengerData(waitListener);
					if(getLoadingState(OperateStateEnum.Read, null)!=DownloaderStateEnum.isLoading)
					{
						unRegistGetPersonData(waitListener);
						countDown.countDown();
					}
					try {
						countDown.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * 判断当前列表是否还有更多
		 * @return
		 */
		public boolean hasMore()
		{
			Integer i = (Integer)SessionCache.getInstance().get(
					SessionCache.SessionCacheEnum.passengerListPageIndex);
			i = i != null ? i : 0;
			int totalPage = getInstance().getTotalPage();
			// Compares loaded pages with the total: a total of 3 with index 2 gives true, and with
			// index 3 false; before any response both are 0, so it is false.
			return (totalPage > i);
		}
		
		/**
		 * 删除乘机人
		 * @param passengerModel
		 * @param busienssType
		 * @return
		 */
		public SenderResultModel  sendDeletePassenger(final CtripPassengerModel passengerModel,BusinessTypeEnum busienssType)
		{
			//判断是否可以删除乘机人
			SenderResultModel resultModel = checkValueAndGetSenderResul(new Sender.CheckValueInterface() {
				
				@Override
				public boolean checkValue(String callToken, StringBuilder errorInfo) {
					return true;
				}
			},"sendDeletePassenger");
			
			//删除乘机人通讯
			if(resultModel.isCanSender())
			{
				BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
				CommonPassengerSavRetRequest request =new CommonPassengerSavRetRequest();
				//业务类型
				ParameterSavRetPairModel paraModel =new ParameterSavRetPairModel();
				paraModel.key ="BizType";
				
				// Maps the business type to BizType: both hotel types to HTL, InlandFlight to FLT,
				// OutlandFlight to INT, NULL to BASE; any other value leaves the pair's value as
				// constructed.
				switch (busienssType) {
				case InlandHotel:
					paraModel.value ="HTL";
					break;
				case OutlandHotel:
					paraModel.value ="HTL";
					break;
				case InlandFlight:
					paraModel.value ="FLT";
					break;
				case OutlandFlight:
					paraModel.value ="INT";
					break;
				case NULL:
					//基础信息
					paraModel.value ="BASE";
					break;
				default:
					break;
				}
				request.parameterPairList.add(paraModel);
				//编辑类型
				ParameterSavRetPairModel paraModel1 =new ParameterSavRetPairModel();
				// EditType 1 is used for both delete and edit, and 0 for add; the deletion itself
				// is signalled by isDelete together with the passenger's inforID.
				paraModel1.key ="EditType";
				paraModel1.value ="1";
				request.parameterPairList.add(paraModel1);
				//id 需要赋值为 乘机人的inforID
				request.isDelete =1;
				request.id =passengerModel.inforID;
				requestEntity.setRequestBean(request);
				SenderCallBack callBack =new SenderCallBack() {
					
					@Override
					public boolean senderSuccess(SenderTask task, int index) {
						//删除常用乘机人
						updatePassengerList(BasicOperateTypeEnum.Delete, passengerModel);
						//调入常用乘机人数据发生变化
						isPassengerListChange =true;
						return true;
					}
					
					@Override
					public boolean senderFail(SenderTask task, int index) {
						return false;
					}
				};
				//登录与游客
				if(CtripLoginManager.isNonMemberLogin())
				{
					//游客只在本地删除
					updatePassengerList(BasicOperateTypeEnum.Delete, passengerModel);
					resultModel.setUnSync(false);
				}else
				{
					this.senderService(resultModel, callBack, requestEntity);
				}
			}
			return resultModel;
		}
		
		/**
		 * 编辑乘机人
		 * @param passengerModel
		 * @return
		 */
		public SenderResultModel  sendEditPassenger(final CtripPassengerModel passengerModel,BusinessTypeEnum busienssType)
		{
			//判断是否可以编辑乘机人
			SenderResultModel resultModel = checkValueAndGetSenderResul(new Sender.CheckValueInterface() {
				
				@Override
				public boolean checkValue(String callToken, StringBuilder errorInfo) {
					return true;
				}
			},"sendEditPassenger");
			
			//编辑乘机人通讯
			if(resultModel.isCanSender())
			{
				BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
				CommonPassengerSavRetRequest request =new CommonPassengerSavRetRequest();
				//业务类型
				ParameterSavRetPairModel paraModel =new ParameterSavRetPairModel();
				paraModel.key ="BizType";
				
				// Same BizType mapping as in delete and add.
				switch (busienssType) {
				case InlandHotel:
					paraModel.value ="HTL";
					break;
				case OutlandHotel:
					paraModel.value ="HTL";
					break;
				case InlandFlight:
					paraModel.value ="FLT";
					break;
				case OutlandFlight:
					paraModel.value ="INT";
					break;
				case NULL:
					//基础信息
					paraModel.value ="BASE";
					break;
				default:
					break;
				}
				request.parameterPairList.add(paraModel);
				//编辑类型
				ParameterSavRetPairModel paraModel1 =new ParameterSavRetPairModel();
				paraModel1.key ="EditType";
				paraModel1.value ="1";
				request.parameterPairList.add(paraModel1);
				
				//证件
				MemberUserIDCardInfoSavRetItemModel cardModel ;
				for (IDCardChildModel cardChildModel : passengerModel.iDCardOperateItemList) {
					cardModel = new MemberUserIDCardInfoSavRetItemModel();
					cardModel.iDCardNo = cardChildModel.iDCardNo;
					cardModel.iDCardType = String.valueOf(cardChildModel.iDCardType);
					cardModel.iDCardTimelimit = cardChildModel.iDCardTimelimit;
					// An ID card with operateType 2 is marked for server-side deletion through
					// isDelete=1; other operate types leave isDelete as constructed.
					if(cardChildModel.operateType ==2)
					{
						cardModel.isDelete =1;
					}
					cardModel.passportType =cardChildModel.passportType;
					request.memberUserIDCardInfoSavRetList.add(cardModel);
				}
				//FFP编辑标记
				ParameterSavRetPairModel paraModel2 =new ParameterSavRetPairModel();
				// Unlike add, FFPEdit is sent on edit even when airlinePassengerCardList is empty.
				paraModel2.key ="FFPEdit";
				paraModel2.value ="1";
				request.parameterPairList.add(paraModel2);
				//FFP
				MemberUserFFPInfoSavRetItemModel ffpModel;
				for (CtripFFPModel model : passengerModel.airlinePassengerCardList) {
					ffpModel =new MemberUserFFPInfoSavRetItemModel();
					ffpModel.airline = model.cardType;
					ffpModel.fFPNO = model.cardNumber;
					request.memberUserFFPInfoSavRetList.add(ffpModel);
				}
				//需要返回认证乘机人
				ParameterSavRetPairModel paraModel3 =new ParameterSavRetPairModel();
				paraModel3.key ="NeedCertifiedPassenger";
				paraModel3.value = "1";
				request.parameterPairList.add(paraModel3);
				
				// The edited passenger must already be in the cached list, matched by inforID,
				// because replaceBlankString compares against the old values. If it is missing,
				// the request is abandoned with canSender false and an error text.
				int index =-1;
				ArrayList<CtripPassengerModel> passengerList = getPassengerList();
				for (int i=0;i<passengerList.size();i++) {
					if(passengerList.get(i).inforID ==passengerModel.inforID)
					{
						index =i;
						break;
					}
				}
				if(index ==-1)
				{
					resultModel.setCanSender(false);
					resultModel.setErrorInfo("参数处理错误！");
					return resultModel;
				}
				
				CtripPassengerModel oldModel = passengerList.get(index);
				
				//更名，同时修正姓名
				String fName ;
				String mName ;
				// Splits the first name at its first space and writes the result back into the
				// caller's model: "John Paul" becomes first name "John" and middle name "Paul",
				// and "A B C" becomes "A" and "B C". With no space, the middle name is cleared.
				int fNameIndex = passengerModel.firstName.indexOf(" ");
				if(fNameIndex !=-1)
				{
					fName = passengerModel.firstName.substring(0, fNameIndex);
					mName = passengerModel.firstName.substring(fNameIndex,passengerModel.firstName.length() );
					passengerModel.middleName =mName.trim();
					passengerModel.firstName =fName.trim();
				}else
				{
					passengerModel.middleName ="";
				}
				
				request.id =passengerModel.inforID;
				request.passengerType = passengerModel.passengerType;
				
				// Name and mobile fields go through replaceBlankString, so a value the user
				// cleared is sent as Delete_Flag rather than empty; the other fields are sent
				// exactly as entered.
				request.nameCN = replaceBlankString(oldModel.nameCN, passengerModel.nameCN);
				request.eNFirstName = replaceBlankString(oldModel.firstName, passengerModel.firstName);
				request.eNMiddleName =  replaceBlankString(oldModel.middleName, passengerModel.middleName);
				request.eNLastName =  replaceBlankString(oldModel.lastName, passengerModel.lastName);
				request.birthday =passengerModel.birthday;
				request.gender =  passengerModel.gender;
				request.nationality = passengerModel.nationality;
				request.mobilePhone = replaceBlankString(oldModel.mobilephone, passengerModel.mobilephone);
				request.contactTel = passengerModel.contactTel;
				request.contactEmail = passengerModel.contactEmail;
				request.mobilePhoneHK = passengerModel.mobilePhoneHK;
				request.mobilePhoneForeign =  passengerModel.mobilePhoneForeign;
				request.birthPlace = passengerModel.birthPlace;
				
				requestEntity.setRequestBean(request);
				
				SenderCallBack callBack =new SenderCallBack() {
					
					@Override
					public boolean senderSuccess(SenderTask task, int index) {
						//发送成功，将编辑result 转换model
						BusinessResponseEntity responseEntity =task.getResponseEntityArr()[index];
						CommonPassengerSavRetResponse response =( CommonPassengerSavRetResponse)responseEntity.getResponseBean();
						// The server's saved record, converted to a CtripPassengerModel, replaces
						// the local row and moves it to the front; it also becomes what
						// getModifyPassengerModel returns.
						CtripPassengerModel retModel = getPassengerModelByResponse(response.commonPassengerInfoBackItemModel);
						_changedPassengerModel = retModel;
						//更新常用乘机人
						updatePassengerList(BasicOperateTypeEnum.Update,retModel);
						//调入常用乘机人数据发生变化
						isPassengerListChange =true;
						return true;
					}
					
					@Override
					public boolean senderFail(SenderTask task, int index) {
						return false;
					}
				};
				//登录与游客
				if(CtripLoginManager.isNonMemberLogin())
				{
					_changedPassengerModel = passengerModel;
					//更新常用乘机人
					updatePassengerList(BasicOperateTypeEnum.Update,passengerModel);
					resultModel.setUnSync(false);
					return resultModel;
				}else
				{
					this.senderService(resultModel, callBack, requestEntity);
					return resultModel;
				}
			}
			return resultModel;
		}
		
		/**
		 * 添加乘机人
		 * @param passengerModel
		 * @return
		 */
		public SenderResultModel  sendAddPassenger(final CtripPassengerModel passengerModel, BusinessTypeEnum busienssType)
		{
			//判断是否可以加入乘机人
			SenderResultModel resultModel = checkValueAndGetSenderResul(new Sender.CheckValueInterface() {
				
				@Override
				public boolean checkValue(String callToken, StringBuilder errorInfo) {
					return true;
				}
			},"sendAddPassenger");
			
			//加入乘机人通讯
			if(resultModel.isCanSender())
			{
				BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
				CommonPassengerSavRetRequest request =new CommonPassengerSavRetRequest();
				//业务类型
				ParameterSavRetPairModel paraModel =new ParameterSavRetPairModel();
				paraModel.key ="BizType";
				
				switch (busienssType) {
				case InlandHotel:
					paraModel.value ="HTL";
					break;
				case OutlandHotel:
					paraModel.value ="HTL";
					break;
				case InlandFlight:
					paraModel.value ="FLT";
					break;
				case OutlandFlight:
					paraModel.value ="INT";
					break;
				case NULL:
					//基础信息
					paraModel.value ="BASE";
					break;
				default:
					break;
				}
				request.parameterPairList.add(paraModel);
				//编辑类型
				ParameterSavRetPairModel paraModel1 =new ParameterSavRetPairModel();
				paraModel1.key ="EditType";
				paraModel1.value ="0";
				request.parameterPairList.add(paraModel1);
				
				//证件
				MemberUserIDCardInfoSavRetItemModel cardModel ;
				for (IDCardChildModel cardChildModel : passengerModel.iDCardOperateItemList) {
					cardModel = new MemberUserIDCardInfoSavRetItemModel();
					cardModel.iDCardNo = cardChildModel.iDCardNo;
					cardModel.iDCardType = String.valueOf(cardChildModel.iDCardType);
					cardModel.iDCardTimelimit = cardChildModel.iDCardTimelimit;
					if(cardChildModel.operateType ==2)
					{
						cardModel.isDelete =1;
					}
					cardModel.passportType =cardChildModel.passportType;
					request.memberUserIDCardInfoSavRetList.add(cardModel);
				}
				//有FFP信息时才加入FFP参数
				if(passengerModel.airlinePassengerCardList.size()>0){
					//FFP编辑标记
					ParameterSavRetPairModel paraModel2 =new ParameterSavRetPairModel();
					paraModel2.key ="FFPEdit";
					paraModel2.value ="1";
					request.parameterPairList.add(paraModel2);
					//FFP
					MemberUserFFPInfoSavRetItemModel ffpModel;
					for (CtripFFPModel model : passengerModel.airlinePassengerCardList) {
						ffpModel =new MemberUserFFPInfoSavRetItemModel();
						ffpModel.airline = model.cardType;
						ffpModel.fFPNO = model.cardNumber;
						request.memberUserFFPInfoSavRetList.add(ffpModel);
					}
				}
				
				//需要返回认证乘机人
				ParameterSavRetPairModel paraModel3 =new ParameterSavRetPairModel();
				paraModel3.key ="NeedCertifiedPassenger";
				paraModel3.value = "1";
				request.parameterPairList.add(paraModel3);
				
				
				request.id =passengerModel.inforID;
				request.passengerType = passengerModel.passengerType;
				request.nameCN = passengerModel.nameCN;
				request.eNFirstName = passengerModel.firstName;
				//中间名传空
				request.eNMiddleName ="";
				request.eNLastName =  passengerModel.lastName;
				request.birthday =passengerModel.birthday;
				request.gender =  passengerModel.gender;
				request.nationality = passengerModel.nationality;
				request.mobilePhone = passengerModel.mobilephone;
				request.contactTel = passengerModel.contactTel;
				request.contactEmail = passengerModel.contactEmail;
				request.mobilePhoneHK = passengerModel.mobilePhoneHK;
				request.mobilePhoneForeign =  passengerModel.mobilePhoneForeign;
				request.birthPlace = passengerModel.birthPlace;
				
				requestEntity.setRequestBean(request);
				
				SenderCallBack callBack =new SenderCallBack() {
					
					@Override
					public boolean senderSuccess(SenderTask task, int index) {
						//发送成功，将编辑result 转换model
						BusinessResponseEntity responseEntity =task.getResponseEntityArr()[index];
						CommonPassengerSavRetResponse response =( CommonPassengerSavRetResponse)responseEntity.getResponseBean();
						CtripPassengerModel retModel = getPassengerModelByResponse(response.commonPassengerInfoBackItemModel);
						//将返回的inforID 存入参数
						passengerModel.inforID = retModel.inforID;
						_changedPassengerModel = retModel;
						//加入历史乘机人
						updatePassengerList(BasicOperateTypeEnum.Add, retModel);
						//调入常用乘机人数据发生变化，需要下次进行强制刷新
						isPassengerListChange =true;
						return true;
					}
					
					@Override
					public boolean senderFail(SenderTask task, int index) {
						return false;
					}
				};
				//登录与游客
				if(CtripLoginManager.isNonMemberLogin())
				{
					//由当前时间生成本地ID
					String time = String.valueOf(System.currentTimeMillis());
					if(time.length() >9)
					{
						time = time.substring(time.length()-9, time.length()-1);
					}
					if(passengerModel.inforID <=0)
					{
						passengerModel.inforID  =StringUtil.toInt(time);
					}
					_changedPassengerModel = passengerModel;
					updatePassengerList(BasicOperateTypeEnum.Add, passengerModel);
					resultModel.setUnSync(false);
				}else
				{
					this.senderService(resultModel, callBack, requestEntity);
				}
			}
			return resultModel;
		}
		
		/**
		 * 获取历史乘机人列表
		 * @return
		 */
		public ArrayList<CtripPassengerModel> getPassengerList()
		{
			// Returns the live list held in SessionCache, not a copy, so callers' changes alter
			// the cache. When nothing or a non-ArrayList is stored, an empty list is stored and
			// returned, so the result is never null.
			SessionCache sessionCache =SessionCache.getInstance();
			//存放常用乘机人
			ArrayList<CtripPassengerModel> passengerList = new ArrayList<CtripPassengerModel>();
			Object passengerListObject =sessionCache.get(SessionCache.SessionCacheEnum.passengerList);
			if(passengerListObject ==null||!(passengerListObject instanceof ArrayList))
			{
				sessionCache.put(SessionCache.SessionCacheEnum.passengerList, passengerList);
			}else
			{
				passengerList =(ArrayList<CtripPassengerModel>)passengerListObject;
			}
			return passengerList;
		}
		
		/**
		 * 处理进入历史列表中的乘机人，比较的对象以inforID为准
		 * @param operateType
		 * @param passengerModel
		 */
		public void updatePassengerList(BasicOperateTypeEnum operateType,CtripPassengerModel passengerModel)
		{
			ArrayList<CtripPassengerModel> passengerList = getPassengerList();
			//更名，同时修正姓名
			int index;
			String fName ;
			String mName ;
			// Same first-name split as in edit, applied to every operation; an already split name
			// contains no space and stays unchanged. firstName is dereferenced here, so it must
			// not be null.
			int fNameIndex = passengerModel.firstName.indexOf(" ");
			if(fNameIndex !=-1)
			{
				fName = passengerModel.firstName.substring(0, fNameIndex);
				mName = passengerModel.firstName.substring(fNameIndex,passengerModel.firstName.length() );
				passengerModel.middleName =mName.trim();
				passengerModel.firstName =fName.trim();
			}
			switch (operateType) {
			case Add:
				//添加,替换原数据
				index=-1;
				// Only the first row with the same inforID is replaced, and it keeps its position;
				// a new id goes in at index 0, so the newest passenger shows first.
				for (int i=0;i<passengerList.size();i++) {
					if(passengerList.get(i).inforID ==passengerModel.inforID)
					{
						passengerList.set(i, passengerModel);
						index =i;
						break;
					}
				}
				if(index ==-1)
				{
					passengerList.add(0, passengerModel);
				}
				
				//加入到旧数据成列表中，并更新缓存
				SessionCache.getInstance().put(SessionCache.SessionCacheEnum.passengerList, passengerList);
				break;
			case Update:
				//替换
				for (int i=0;i<passengerList.size();i++) {
					if(passengerList.get(i).inforID ==passengerModel.inforID)
					{
						//替换
						passengerList.remove(i);
						passengerList.add(0, passengerModel);
						//加入到旧数据成列表中，并更新缓存
						SessionCache.getInstance().put(SessionCache.SessionCacheEnum.passengerList, passengerList);
						break;
					}
				}
				break;
			case Delete:
				//删除
				for (int i=0;i<passengerList.size();i++) {
					if(passengerList.get(i).inforID ==passengerModel.inforID)
					{
						passengerList.remove(i);
						//加入到旧数据成列表中，并更新缓存
						SessionCache.getInstance().put(SessionCache.SessionCacheEnum.passengerList, passengerList);
						break;
					}
				}
				break;
			default:
				break;
			}
		}
		
		/**
		 * 是否需要强制刷新
		 * @return
		 */
		public static boolean isNeedForceUpdate() {
			// Set by successful add, edit and delete. While it is true, registering a listener
			// does not fire immediately and isNeedSendService always sends; a successful page
			// download clears it.
			return isPassengerListChange;
		}
		/**
		 * 重设强制刷新
		 */
		public static void resetPassengerListChange() {
			isPassengerListChange = false;
		}
		
		/**
		 * 机票在下单过程中，需要做常用乘机人刷新
		 * @param task
		 * @param index
		 */
		public void sendGetPassengerAsMainServer(final SenderTask task,final int index)
		{
			//登录用户需要拉取
			if(CtripLoginManager.isMemberLogin())
			{
				//如果是最后一次通讯
				if(index == task.getRequestEntityArr().length -1)
				{
					getInstance().registGetPassengerData(new GetPassengerListInterface() {
						
						@Override
						public void GetPassengerFinished(boolean isSuccess,
								BusinessResponseEntity responseEntity) {
							if(!isSuccess)
							{
								task.modifyLastResponseEntity(responseEntity, isSuccess);
							}
						}
					});
					isFromFlight =true;
					getInstance().downloadPassenger(true);
				}
			}
		}
		
		/**
		 * 获取常用乘机人列表已拉取到的页面下标
		 * @return
		 */
		public Integer getPassengerListPageIndex()
		{
			// Null until a successful page response has stored an index.
			return (Integer)SessionCache.getInstance().get(SessionCache.SessionCacheEnum.passengerListPageIndex);
		}
		
		/**
		 * 订单列表中，乘机人放最后的下载方式
		 * @param task
		 * @param index
		 */
		public void sendGetPassengerDataByOrderPage(final SenderTask task,final int index,boolean isSubMainTask,long timeout)
		{
			// A sub-main task folds the refresh into the task's last response; otherwise the
			// download starts without waiting and without touching the task.
			if(isSubMainTask)
			{
				sendGetPassengerAsMainServer(task, index);
			}else
			{
				getInstance().downloadPassenger(false);
			}
		}
		
		/**
		 * 针对编辑，原值不为空而新值为空时返回删除标记，否则以新值为准
		 * @param then
		 * @param now
		 * @return
		 */
		private static String replaceBlankString(String then,String now ) {
			// Outcomes: old empty and new set gives the new value; both empty gives the old value,
			// empty or null as it was; old set and new empty gives the literal Delete_Flag (e.g.
			// old "Li", new "" → "Delete_Flag"); both set gives the new value.
			if (StringUtil.emptyOrNull(then)) {
				if (!StringUtil.emptyOrNull(now)) {
					// 以前台返回值为准
				} else {
					now = then;
				}
			} else {
				if (StringUtil.emptyOrNull(now)) {
					// 原有值被清空，标记为删除
					now = "Delete_Flag";
				} else {
					// 以前台返回值为准
				}
			}
			return now;
		}
		
		/**
		 * 将编辑结果转换
		 * @param responseModel
		 * @return
		 */
		private static CtripPassengerModel getPassengerModelByResponse(CommonPassengerInfoBackItemModel responseModel)
		{
			// Copies the save response into the download item type, so the same
			// createPassengerModelFromServiceModel conversion used for page results builds the
			// model; scalar fields are assigned one to one.
			CommonPassengerInfoGetItemModel newModel =new CommonPassengerInfoGetItemModel();
			newModel.id =responseModel.id;
			newModel.passengerType =responseModel.passengerType;
			newModel.nameCN =responseModel.nameCN;
			newModel.eNFirstName =responseModel.eNFirstName;
			newModel.eNMiddleName =responseModel.eNMiddleName;
			newModel.eNLastName =responseModel.eNLastName;
			newModel.gender =responseModel.gender;
			newModel.birthday =responseModel.birthday;
			newModel.pinYin =responseModel.pinYin;
			newModel.firstLetter =responseModel.firstLetter;
			newModel.nationality =responseModel.nationality;
			newModel.mobilePhone =responseModel.mobilePhone;
			newModel.contactTel =responseModel.contactTel;
			newModel.contactEmail =responseModel.contactEmail;
			newModel.mobilePhoneHK =responseModel.mobilePhoneHK;
			newModel.mobilePhoneForeign =responseModel.mobilePhoneForeign;
			newModel.birthPlace =responseModel.birthPlace;
			newModel.thirdPartyType =responseModel.thirdPartyType;
			newModel.bankName =responseModel.bankName;
			newModel.hasOrder =responseModel.hasOrder;
			
			//编辑中可能修改证件与FFP，需要重新设值
			MemberUserIDCardInfoGetItemModel iDCardModel;
			// ID cards, FFP and history rows are copied into new get-item objects, while certified
			// entries are added as the same objects.
			for (MemberUserIDCardInfoBackItemModel tempModel : responseModel.memberUserIDCardInfoBackList) {
				iDCardModel =new MemberUserIDCardInfoGetItemModel();
				iDCardModel.iDCardType =tempModel.iDCardType;
				iDCardModel.iDCardNo =tempModel.iDCardNo;
				iDCardModel.iDCardTimelimit =tempModel.iDCardTimelimit;
				iDCardModel.passportType =tempModel.passportType;
				//添加实体里
				newModel.memberUserIDCardInfoGetList.add(iDCardModel);
			}
			//FFP
			MemberUserFFPInfoGetItemModel ffpModel;
			for (MemberUserFFPInfoBackItemModel ffpTempModel : responseModel.memberUserFFPInfoBackList ) {
				ffpModel =new MemberUserFFPInfoGetItemModel();
				ffpModel.airline =ffpTempModel.airline;
				ffpModel.fFPNO =ffpTempModel.fFPNO;
				//添加到列表
				newModel.memberUserFFPInfoGetList.add(ffpModel);
			}
			//历史编辑
			MemberUserHistoryGetItemModel historyModel;
			for (MemberUserHistoryBackItemModel historyTempModel : responseModel.memberUserHistoryBackList) {
				historyModel =new MemberUserHistoryGetItemModel();
				historyModel.bizType =historyTempModel.bizType;
				historyModel.bookingType =historyTempModel.bookingType;
				historyModel.inputType =historyTempModel.inputType;
				historyModel.editType =historyTempModel.editType;
				historyModel.dataChangeLastTime =historyTempModel.dataChangeLastTime;
				//添加到列表
				newModel.memberUserHistoryGetList.add(historyModel);
			}
			newModel.wrongType =responseModel.wrongType;
			//认证信息
			for (MemberUserCertifiedGetItemModel certModel : responseModel.memberUserCertifiedGetList ) {
				//添加到列表
				newModel.memberUserCertifiedGetList.add(certModel);
			}
			newModel.isClean =responseModel.isClean;
			
			//返回转换后的结果
			CtripPassengerModel retModel =CtripPassengerModel.createPassengerModelFromServiceModel(newModel);
			return retModel;
		}
		
		/**
		 * 获取编辑乘机人后的返回值
		 * @return
		 */
		public static CtripPassengerModel getModifyPassengerModel()
		{
			// Last model saved by add or edit; null after singleton creation or clean, and a later
			// delete does not clear it.
			return _changedPassengerModel;
		}
		
		
		/**
		 * 获取指定乘机人级别为level的认证证件列表
		 * @param passengerID
		 * @param level
		 * @return
		 */
		public ArrayList<MemberUserCertifiedGetItemModel> getCertifiedCardsForPassengerWithLevel(int passengerID,String level)
		{
			// Scans every cached passenger with this inforID and collects the certified entries
			// whose certifiedLevel equals level; certifiedLevel must be non-null, and no match
			// yields an empty list.
			ArrayList<MemberUserCertifiedGetItemModel>  retArray =new ArrayList<MemberUserCertifiedGetItemModel>();
			
			ArrayList<CtripPassengerModel> passengerArray = getPassengerList();
			for (CtripPassengerModel pModel : passengerArray) {
				if(pModel.inforID ==passengerID)
				{
					ArrayList<MemberUserCertifiedGetItemModel> certArray = pModel.memberUserCertifiedGetList;
					for (MemberUserCertifiedGetItemModel cModel : certArray) {
						if(cModel.certifiedLevel.equals(level))
						{
							retArray.add(cModel);
						}
					}
				}
			}
			return retArray;
		}
}
