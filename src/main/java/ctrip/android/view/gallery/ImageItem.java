/*
 * Holds one gallery image's name, two URLs, description and category, and converts it to and from
 * a JSON object, a Parcel and a readable string. The JSON and Parcel forms carry the same five
 * fields, and lists of these items travel between screens in Intent extras under gallery_images.
 */
package ctrip.android.view.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ImageItem implements Parcelable {

	public String name;
	public String smallUrl;
	public String largeUrl;
	public String description;
	public String category;

	public ImageItem() {
	}

	/**
	 * Fills the fields through fromJson, where a missing key yields optString's default instead of
	 * an exception.
	 */
	public ImageItem(JSONObject json) {
		fromJson(json);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("name=").append(name).append("\n");
		sb.append("smallUrl=").append(smallUrl).append("\n");
		sb.append("largeUrl=").append(largeUrl).append("\n");
		sb.append("description=").append(description).append("\n");
		sb.append("category=").append(category).append("\n");

		return sb.toString();
	}

	/**
	 * JSONObject.put with a null value removes that key, so null fields are absent from the
	 * result.
	 */
	public JSONObject toJSon() {
		JSONObject json = new JSONObject();
		try {
			json.put("name", name);
			json.put("smallUrl", smallUrl);
			json.put("largeUrl", largeUrl);
			json.put("description", description);
			json.put("category", category);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Returns this so the call can be chained; a null json throws on the first optString, and the
	 * catch logs it and leaves the remaining fields unchanged.
	 */
	public ImageItem fromJson(JSONObject json) {
		try {
			this.name = json.optString("name");
			this.smallUrl = json.optString("smallUrl");
			this.largeUrl = json.optString("largeUrl");
			this.description = json.optString("description");
			this.category = json.optString("category");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match the read order in createFromParcel, so adding a field means
		// changing both.
		out.writeString(name);
		out.writeString(smallUrl);
		out.writeString(largeUrl);
		out.writeString(description);
		out.writeString(category);
	}

	public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {
		public ImageItem[] newArray(int size) {
			return new ImageItem[size];
		}

		public ImageItem createFromParcel(Parcel source) {
			ImageItem item = new ImageItem();
			item.name = source.readString();
			item.smallUrl = source.readString();
			item.largeUrl = source.readString();
			item.description = source.readString();
			item.category = source.readString();
			return item;
		}
	};

}
