/*
 * Receives a pick's result: the list of chosen pictures' ImageInfo on success, or a call with no
 * data on cancel.
 */
package ctrip.base.logical.picupload;

import java.util.ArrayList;

/**
 * Outcome of an ImagePicker request, delivered on the main thread.
 */
public interface ImagePickerCallback {

    void onPickSuccess(ArrayList<ImagePicker.ImageInfo> picInfoList);

    void onPickCancel();
}
