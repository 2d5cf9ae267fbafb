/*
 * Shows one album's images in a grid and lets the user tick up to maxSize of them. The ticked
 * ImageInfo objects are kept in the shared static AdvisorConst.checkedImages, so a selection made
 * here is still there after this screen closes. The launching intent supplies the album, the limit
 * and the share mode. Each grid cell's listener sends taps to picItemOnclick, which updates the
 * shared list, the share-mode paths, the count label and whether the done view can be clicked. On
 * done, share mode returns the collected file paths, and otherwise a background thread rotates,
 * Base64-encodes and stores every checked image before returning.
 */
package ctrip.vbooking.link.vbk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.vbooking.link.vbk.R;
import ctrip.vbooking.link.vbk.util.AdvisorConst;
import ctrip.vbooking.link.vbk.util.PhotoUtil;
import ctrip.vbooking.link.vbk.util.StringUtil;
import ctrip.vbooking.link.vbk.util.pic.support.AlbumInfo;
import ctrip.vbooking.link.vbk.util.pic.support.AsyncImageLoaderHelper;
import ctrip.vbooking.link.vbk.util.pic.support.CheckedGridItemView;
import ctrip.vbooking.link.vbk.util.pic.support.ImageInfo;
import ctrip.vbooking.link.vbk.util.pic.support.ImageLoaderHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicChoiceActivity extends VbkBaseActivity {
	private GridView gvPic;
	private ImageGridAdapter imageGridAdapter;
	private AlbumInfo albumInfo;
	private TextView tvTitle;
	private TextView tvCountText;
	private TextView tvSubTitle;
	/**
	 * The album's image list, which the adapter reads by grid position; it is set only when the
	 * intent carries an albumInfo.
	 */
	private ArrayList<ImageInfo> images;
	/**
	 * Read from the "maxSize" extra with a default of 0; at 0 every new tick is refused, because
	 * any size is >= 0.
	 */
	private int maxSize;
	private View picDone;
	private RelativeLayout prg;
	/**
	 * Chooses the done action: return plain file paths (result 106) or encode images to Base64
	 * (result 100).
	 */
	private boolean isAddImgToShare = false;
	/**
	 * In share mode, holds the allPath of each image ticked on this screen, in tick order;
	 * initData clears it.
	 */
	private ArrayList<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_choice);
		// processView must run first because initData writes into the text views and grid that it
		// looks up.
		processView();
		initData();
	}

	private void processView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvSubTitle = (TextView) findViewById(R.id.tv_sub_title);
		tvCountText = (TextView) findViewById(R.id.album_count_text);
		gvPic = (GridView) findViewById(R.id.album_pic_gv);
		picDone = findViewById(R.id.album_pic_bottom);
		prg = (RelativeLayout) findViewById(R.id.prg);

		findViewById(R.id.pic_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel and back finish with result codes 101 and 102 and attach no data.
				choiceDone(101);
			}
		});
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				choiceDone(102);
			}
		});
		picDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Share mode returns the paths directly; if the list is empty, choiceDone sets the
				// code without an intent.
				if (isAddImgToShare) {
					choiceDone(106, paths);
				} else {
					// The progress overlay stays up while the thread works and is hidden on both
					// the success and the failure path.
					prg.setVisibility(View.VISIBLE);
					Thread task = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
                                ArrayList<String> base64Imgs = new ArrayList<String>();
								String path = null;
								JSONArray array = new JSONArray();
                                // Walks the whole shared selection, so it includes images ticked
                                // in other albums as well as this one.
                                for (ImageInfo img : AdvisorConst.checkedImages) {

                                    // Prefers the thumbnail file, the same choice getView makes
                                    // for display.
                                    if (!StringUtil.emptyOrNull(img.thumbPath)) {
                                        path = img.thumbPath;
                                    } else {
                                        path = img.allPath;
                                    }
                                    ExifInterface exif = new ExifInterface(path);
                                    int digree = 0;
                                    // Defaults to -1 when the tag is missing; any value other than
                                    // the three rotate cases leaves digree at 0, so the bitmap is
                                    // used as decoded.
                                    int ort = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                                    switch (ort) {
                                        case ExifInterface.ORIENTATION_ROTATE_90:
                                            digree = 90;
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_180:
                                            digree = 180;
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_270:
                                            digree = 270;
                                            break;
                                    }
                                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                                    if (digree != 0) {
                                        Matrix m = new Matrix();
                                        if (bitmap != null) {
                                            // Rotates about the centre; createBitmap with the
                                            // matrix produces a copy whose size fits the turn,
                                            // e.g. 4000x3000 at 90 degrees becomes 3000x4000. The
                                            // source is then recycled to free its pixels.
                                            m.setRotate(digree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

                                            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);//重新生成图片
                                            bitmap.recycle();
                                            bitmap = rotated;
                                        }
                                    }
									// Line breaks are stripped so that each Base64 string is one
									// unbroken JSON array element.
									base64Imgs.add(PhotoUtil.getBase64ByBitmap(bitmap).replaceAll("\n", ""));
								}
								String base64PathByBitmap;
								for (String imgPath : base64Imgs) {
									base64PathByBitmap = imgPath;
									array.put(base64PathByBitmap);
								}
								// With no checked images, base64Img keeps whatever value it had
								// before, and result 100 is still returned.
								if (array.length() > 0) {
									JSONObject object = new JSONObject();
									object.put("photoList", array);
									// The stored value is {"photoList":[...]} passed through
									// StringUtil.encodeString.
									AdvisorConst.base64Img = StringUtil.encodeString(object.toString());
								}
								// View changes and finish must run on the main thread, not this
								// worker.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										prg.setVisibility(View.GONE);
                                        choiceDone(100);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										prg.setVisibility(View.GONE);
										Toast.makeText(CtripBaseApplication.getInstance(), "图片处理失败，请重试", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					});
					task.start();
				}
			}
		});
	}

	private void initData() {
		paths.clear();
		maxSize = getIntent().getIntExtra("maxSize", 0);
		isAddImgToShare = getIntent().getBooleanExtra("share", false);
		// Shows the count already in the shared list, which can be nonzero on entry.
		tvCountText.setText(AdvisorConst.checkedImages.size() + "");
		albumInfo = (AlbumInfo) getIntent().getSerializableExtra("albumInfo");
		if (albumInfo != null) {
			images = albumInfo.images;
			tvTitle.setText(albumInfo.displayName);
			tvSubTitle.setText("最多可选择" + maxSize + "张");
			// With a missing or empty album no adapter is set, and the grid stays blank.
			if (images != null && images.size() != 0) {
				imageGridAdapter = new ImageGridAdapter();
				gvPic.setAdapter(imageGridAdapter);
			}
		}
	}

	public String getMaxTip() {
		return "最多可上传" + this.maxSize + "张照片";
	}

	private void choiceDone(int resultCode) {
		setResult(resultCode);
		finish();
	}
	/**
	 * The "resData" extra is attached only when the list is non-empty.
	 */
	private void choiceDone(int resultCode, ArrayList<String> s) {
		if(s.size() > 0) {
			Intent it = new Intent();
			it.putExtra("resData", s);
			setResult(resultCode, it);
		} else {
			setResult(resultCode);
		}
		finish();
	}

	/**
	 * Supplies one CheckedGridItemView per album image, reusing recycled cells.
	 */
	private class ImageGridAdapter extends BaseAdapter {
		private ImageView mImgView = null;
		private ImageView mSeclectBtn = null;

		public ImageGridAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int arg0) {
			return images.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new CheckedGridItemView(PicChoiceActivity.this);
			}
			try {
				CheckedGridItemView view = (CheckedGridItemView) convertView;
				// The listener is attached again on every bind, so a recycled cell reports its
				// current position and not an old one.
				view.findViewById(R.id.album_pic_select_panel).setOnClickListener(new OnGridItemSelectListener(position, convertView, parent));

				int picId = images.get(position).id;
				ImageInfo imgInfo = images.get(position);
				// A negative id throws into the catch below, which returns the cell without
				// setting its image or check state.
				if (picId < 0) {
					throw new RuntimeException("the pic id is not num");
				}

				// 展示图片
				ImageView iv = view.getImageView();
				iv.setScaleType(ImageView.ScaleType.FIT_XY);

				String path = imgInfo.allPath;
				if (!StringUtil.emptyOrNull(imgInfo.thumbPath)) {
					path = imgInfo.thumbPath;
				}
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setTag(imgInfo.rotate);
				ImageLoader.getInstance().displayImage(path, iv);

				// 展示图片
				ImageLoaderHelper.displayImage("file:///" + path, iv, AsyncImageLoaderHelper.getCtripDisplayImageOptionWithOutMemory(), AsyncImageLoaderHelper.getCtripImageLoadingListener());

				// The check mark comes from the shared list, not from the view, so recycled cells
				// never carry a stale tick.
				if (AdvisorConst.checkedImages.contains(images.get(position))) {
					view.setChecked(true);
				} else {
					view.setChecked(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	private void picItemOnclick(int position, View mConvertView) {
		if (mConvertView instanceof CheckedGridItemView) {
			CheckedGridItemView item = (CheckedGridItemView) mConvertView;
			final boolean isChecked = item.isChecked();
			// The view is toggled before the list changes; the limit branch below turns it back
			// off.
			item.setChecked(!isChecked);
			// contains and remove compare ImageInfo objects with equals.
			if (AdvisorConst.checkedImages.contains(images.get(position))) {
				AdvisorConst.checkedImages.remove(images.get(position));
				if (isAddImgToShare) {
					paths.remove(images.get(position).allPath);
				}
			} else if (!AdvisorConst.checkedImages.contains(images.get(position))) {
				// With maxSize 9 and 9 already checked, a tenth tap shows the limit toast, unticks
				// the view and leaves the list unchanged.
				if (AdvisorConst.checkedImages.size() >= maxSize) {
					Toast.makeText(CtripBaseApplication.getInstance(), getMaxTip(), Toast.LENGTH_SHORT).show();
					item.setChecked(false);
					return;
				}
				AdvisorConst.checkedImages.add(images.get(position));
				if (isAddImgToShare) {
					paths.add(images.get(position).allPath);
				}
			}
			// Done can be clicked only while at least one image is selected.
			if (AdvisorConst.checkedImages.size() > 0) {
				picDone.setClickable(true);
			} else {
				picDone.setClickable(false);
			}
			if (AdvisorConst.checkedImages.size() == 0) {
				tvCountText.setVisibility(View.GONE);
			} else {
				tvCountText.setText(AdvisorConst.checkedImages.size() + "");
				tvCountText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Holds the position and cell captured at bind time so that a tap toggles that item.
	 */
	private class OnGridItemSelectListener implements View.OnClickListener {

		private int mPosition;
		private View mConvertView;
		private ViewGroup mParent;

		public OnGridItemSelectListener(int position, View convertView, ViewGroup parent) {
			super();
			mPosition = position;
			mConvertView = convertView;
			mParent = parent;
		}

		@Override
		public void onClick(View v) {
			// Acts only when the click comes from the select panel it was attached to.
			if (v.getId() == R.id.album_pic_select_panel) {
				picItemOnclick(mPosition, mConvertView);
			}
		}
	}

}
