/*
 * Lists the device photo albums and opens PicChoiceActivity for the tapped album, passing on
 * maxSize and the share flag from its own intent. The result code from that screen decides whether
 * this one returns RESULT_OK to its caller, clears the shared selection and finishes, or stays
 * open. Picked images travel through the static AdvisorConst.checkedImages and base64Img rather
 * than intent extras, except the share result, whose data is passed back as it came.
 */
package ctrip.vbooking.link.vbk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.vbooking.link.vbk.R;
import ctrip.vbooking.link.vbk.util.AdvisorConst;
import ctrip.vbooking.link.vbk.util.LogUtil;
import ctrip.vbooking.link.vbk.util.pic.support.AlbumAdapter;
import ctrip.vbooking.link.vbk.util.pic.support.AlbumInfo;
import ctrip.vbooking.link.vbk.util.pic.support.GalleryHelper;

import java.util.ArrayList;
import java.util.LinkedList;

public class PicAlbumActivity extends VbkBaseActivity {
    // 相册页面
    public static final int PIC_ALBUM = 103;
    //图片选择界面的请求码
    private final int PIC_CHOICE = 100;

    /**
     * Request code MainActivity checks when the picked images are to be shared.
     */
    public static final int PIC_ALBUM_TO_SHARE = 105;

    public static final int CHOICE_DONE = 100;

    /**
     * Result codes sent back by PicChoiceActivity and handled in onActivityResult.
     */
    public static final int CHOICE_CANCEL = 101;
    public static final int CHOICE_BACK = 102;
    public static final int CHOICE_SHARE_DONE = 106;



    private ListView lvAlbum;
    private AlbumAdapter mAlbumAdapter;
    private LinkedList<AlbumInfo> mAlbumInfos;
    private TextView tvPicCancel;
    private boolean isAddImgToShare = false;
    //可以选择的图片数量
    private int maxSize;

    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        processView();
        initData();
    }


    private void initData() {
        // A fresh list on each launch, so images chosen on an earlier visit are dropped.
        AdvisorConst.checkedImages = new ArrayList();
        // maxSize is 0 when the caller passes none.
        maxSize = getIntent().getIntExtra("maxSize", 0);
        isAddImgToShare = getIntent().getBooleanExtra("share", false);
        mAlbumInfos = GalleryHelper.getThumbnailsPhotosInfo(this);
        // With no albums found, no adapter or click listener is set, so the only way out is the
        // cancel text.
        if (mAlbumInfos == null || mAlbumInfos.size() == 0) {
            LogUtil.d("mAlbumInfos == null");
        } else {
            mAlbumAdapter = new AlbumAdapter(CtripBaseApplication.getInstance(), mAlbumInfos);
            lvAlbum.setAdapter(mAlbumAdapter);
            lvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AlbumInfo albumInfo = mAlbumAdapter.getItem(position);
                    Intent ip = new Intent(CtripBaseApplication.getInstance(), PicChoiceActivity.class);
                    ip.putExtra("albumInfo", albumInfo);
                    ip.putExtra("maxSize", maxSize);
                    ip.putExtra("share", isAddImgToShare);
                    startActivityForResult(ip, PIC_CHOICE);
                }
            });
        }
    }

    private void processView() {
        tvPicCancel = (TextView) findViewById(R.id.pic_cancle);
        lvAlbum = (ListView) findViewById(R.id.lv_album);
        tvPicCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100)//PIC_CHOICE
            switch (resultCode) {
                case CHOICE_DONE:
                    Intent intent = getIntent();
                    // Returns its own launch intent; the caller reads the image from
                    // AdvisorConst.base64Img, not from this intent.
                    setResult(RESULT_OK, intent);
                    AdvisorConst.checkedImages = null;
                    finish();
                    break;
                case CHOICE_CANCEL:
                    AdvisorConst.checkedImages = null;
                    AdvisorConst.base64Img = "";
                    finish();
                    break;
                // Back from the choice screen keeps this list open and empties the selection so
                // the next album starts with none chosen.
                case CHOICE_BACK:
                    AdvisorConst.base64Img = "";
                    AdvisorConst.checkedImages.clear();
                    break;
                case CHOICE_SHARE_DONE:
                    // The share result keeps the choice screen's data so the caller can read its
                    // resData list.
                    if (data != null)
                        setResult(RESULT_OK, data);
                    else setResult(RESULT_OK);
                    AdvisorConst.checkedImages = null;
                    finish();
                    break;
                default:
                    break;
            }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
