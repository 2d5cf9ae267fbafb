/*
 * Builds a hotel debug screen from a layout and wires each control to one action. The order-ID
 * field and query button send the id over Bus as JSON, the alliance button shows channel ids in a
 * toast, and the hotel-ID field with its detail view opens a hotel detail URI. A pick button
 * requests passenger picking over Bus, and the push button broadcasts a hand-built push intent
 * that carries hotel and order ids. Controls are found and wired once in onCreateView; every
 * listener reads field text at click time, so the text fields hold the only state.
 */
package ctrip.android.debug.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.debug.R;
import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.android.view.util.CommonUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.bus.Bus;
import ctrip.business.controller.BusinessController;
import ctrip.business.util.ChannelUtil;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingHotelFragment extends CtripBaseFragmentV2 implements View.OnClickListener {

    public static final String TAG = "SettingHotelFragment";
    private EditText         mHotelOrderNum; //酒店订单号
    private Button           mHotelQueryOrder;
    private Button           mHotelAllianceOrder;
    /**
     * Clickable view that opens the hotel detail page for the id typed in mHotelID.
     */
    private View             mViewHotelDetail;
    private EditText             mHotelID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's layout_ attributes from the XML are not applied.
        View view = inflater.inflate(R.layout.common_set_hotel_layout, null);
        mHotelOrderNum = (EditText) view.findViewById(R.id.hotel_orderid_input);
        mHotelQueryOrder = (Button) view.findViewById(R.id.hotel_order_inquire);
        mHotelAllianceOrder = (Button) view.findViewById(R.id.hotel_alliance_inquire);
        mHotelOrderNum.setOnClickListener(this);
        mHotelQueryOrder.setOnClickListener(this);
        mHotelAllianceOrder.setOnClickListener(this);

        mHotelID = (EditText) view.findViewById(R.id.mHotelID);
        mViewHotelDetail = view.findViewById(R.id.mViewHotelDetail);
        mViewHotelDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is read on each click; an empty field still opens the URI, with an
                // empty hotelId value.
                viewHotelDetail(mHotelID.getText().toString());

            }
        });

        // The inflated view is passed in because getView() stays null until onCreateView returns.
        handlePushCommentMessage(view);

        handlePickPassenger(view);
        return view;
    }

    /**
     * Builds the detail URI from DateUtil's current and next date as check-in and check-out, the
     * fixed cityId, hotelDataType=1 and the trimmed id. For example, " 123 " becomes hotelId=123.
     */
    private void viewHotelDetail(String hotelId) {

        String checkInDate = DateUtil.getCurrentDate();
        String checkOutDate = DateUtil.getNextDate();
        String cityId = "2";

        String uri = "ctrip://wireless/InlandHotel?checkInDate=" + checkInDate + "&checkOutDate=" + checkOutDate +
                        "&cityId=" + cityId + "&hotelDataType=1&hotelId=" + hotelId.trim();

        CtripH5Manager.openUrl(getActivity(), uri, "");

    }

    private void handlePickPassenger(View view) {
        View pickPassenger = view.findViewById(R.id.mPickPassenger);
        pickPassenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPickPassenger();
            }
        });
    }

    private void startPickPassenger() {

        Intent intent = new Intent();
        // Integer.MAX_VALUE places no practical cap on the pick count from this side.
        intent.putExtra("max_count", Integer.MAX_VALUE);
        Bus.callData(getContext(), "hotel_passenger/pick", this, 100, intent);
    }

    @Override
    public void onClick(View view) {
        // Guards against a null view before reading its id.
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.hotel_order_inquire) {// 酒店订单查询
            String hotelorderId = mHotelOrderNum.getEditableText().toString();
            // With no order number, a toast prompts for input and nothing is sent over Bus.
            if (!StringUtil.emptyOrNull(hotelorderId)) {
                JSONObject json = new JSONObject();
                // put only throws for a null key or a non-finite number, so the catch exists only
                // because JSONException is a checked exception.
                try {
                    json.put("order_id", hotelorderId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Bus.callData(getActivity(), "hotel/order_detail_action", json);
            } else {
                CommonUtil.showToast("请输入订单号");
            }

        } else if (id == R.id.hotel_alliance_inquire) {// 酒店联盟来源
            // Channel info is read from the application instance and shown as three labelled lines
            // in a long toast built on the application context.
            ChannelUtil.ChannelInfo channelInfo = ChannelUtil.getChannelInfo(CtripBaseApplication.getInstance());
            String showString = "allianceID: " + channelInfo.alianceId + "\noUID: " + channelInfo.ouId + "\nsID: "
                + channelInfo.sId;
            Toast.makeText(BusinessController.getApplication(), showString, Toast.LENGTH_LONG).show();

        }

    }

    /**
     * The root view is final so the listener can look up the two input fields when it fires. Those
     * ids (mHotelId, mOrderId) are different views from the mHotelID field used for hotel detail.
     */
    private void handlePushCommentMessage(final View view) {
        final View pushMessage = view.findViewById(R.id.mPushCommentMessage);
        pushMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hotelId = ((EditText)view.findViewById(R.id.mHotelId)).getText().toString();
                String orderId = ((EditText)view.findViewById(R.id.mOrderId)).getText().toString();

                // Collects the typed ids into the ext payload. For example, hotel 100 and order
                // 200 give hid "100", oid "200" and typ "16".
                JSONObject jsonObject = new JSONObject();
                String pushClassName = "ctrip.android.view.push.receiver";

                String messageAcid = "12312313";
                String messageMid = "123131234124421";
                String messageExpired = "2016-06-13 17:14:36";

                String messageTitle = "测试酒店订单点评";
                String messageContent = "这是一条测试酒店订单点评推送的信息";

                try {
                    jsonObject.put("hid", hotelId);
                    jsonObject.put("oid", orderId);
                    jsonObject.put("typ","16");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String messageExt = jsonObject.toString();
                // The string is used as the intent action, so the broadcast reaches any receiver
                // registered for that action. The extras besides ext are fixed literals.
                Intent unknowIntent = new Intent(pushClassName);
                unknowIntent.putExtra("PARAM_PUSH_MSG_ACID", messageAcid);
                unknowIntent.putExtra("PARAM_PUSH_MSG_MID", messageMid);
                unknowIntent.putExtra("PARAM_PUSH_MSG_EXPIRED", messageExpired);
                unknowIntent.putExtra("PARAM_PUSH_MSG_TITLE", messageTitle);
                unknowIntent.putExtra("PARAM_PUSH_MSG_BODY", messageContent);
                unknowIntent.putExtra("PARAM_PUSH_MSG_EXT", messageExt);
                getActivity().sendBroadcast(unknowIntent);
            }
        });

    }
}
