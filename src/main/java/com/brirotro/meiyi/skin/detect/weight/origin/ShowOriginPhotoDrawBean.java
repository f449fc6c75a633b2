/*
 * Holds the skin marks to overlay on a photo: one list of rects per mark kind, plus an eye-bag
 * severity. convertFromAttributes fills it from a JSON object whose sections each carry a
 * "rectangle" array of boxes given as left, top, width and height. Missing sections, arrays or
 * keys leave empty lists or zero values. OriginImageView reads the lists and rescales their rects
 * in place.
 */
package com.brirotro.meiyi.skin.detect.weight.origin;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowOriginPhotoDrawBean {
	/**
	 * 没有问题
	 */
	public ShowOriginPhotoDrawBean() {
		// All lists start empty and non-null, so the view can iterate them for a bean with no
		// marks.
		acne = new ArrayList<>();
		acneMarks = new ArrayList<>();
		blackheads = new ArrayList<>();
		moles = new ArrayList<>();
		spots = new ArrayList<>();
		acnePit = new ArrayList<>();
		eyeBags = 0;
	}

	public List<Rect> acne;
	public List<Rect> acneMarks;
	public List<Rect> blackheads;
	public List<Rect> moles;
	public List<Rect> spots;
	public List<Rect> acnePit;
	/**
	 * Severity read from eye_bags.value; OriginImageView draws eye bags only when it is above 0.5.
	 */
	public float eyeBags;


	/**
	 * Returns an empty bean when the string is not a JSON object, because that JSONException is
	 * caught and printed. An array element that is not an object throws ClassCastException, which
	 * the catch does not cover.
	 */
	public static ShowOriginPhotoDrawBean convertFromAttributes(String json) {

		ShowOriginPhotoDrawBean bean = new ShowOriginPhotoDrawBean();
		try {
			JSONObject jsonObject = new JSONObject(json);

			JSONObject acne = jsonObject.optJSONObject("acne");
			if (acne != null) {
				JSONArray rectArray = acne.optJSONArray("rectangle");
				if (rectArray != null) {
					for (int i = 0; i < rectArray.length(); i++) {
						JSONObject item = (JSONObject) rectArray.get(i);
						// The right and bottom keys only seed the constructor; the next lines set
						// every field from left, top, width and height, e.g. left 10, top 20,
						// width 6, height 4 give Rect(10, 20, 16, 24). Absent keys read as 0.
						Rect rect = new Rect(item.optInt("left"), item.optInt("top"), item.optInt("right"), item.optInt("bottom"));
						rect.left = item.optInt("left");
						rect.top = item.optInt("top");
						rect.right = rect.left + item.optInt("width");
						rect.bottom = rect.top + item.optInt("height");
						bean.acne.add(rect);
					}
				}
			}

			// Each remaining section follows the acne pattern; only the JSON key and the target
			// list differ.
			JSONObject acneMarks = jsonObject.optJSONObject("acne_marks");
			if (acneMarks != null) {
				JSONArray rectArray = acneMarks.optJSONArray("rectangle");
				if (rectArray != null) {
					for (int i = 0; i < rectArray.length(); i++) {
						JSONObject item = (JSONObject) rectArray.get(i);
						Rect rect = new Rect(item.optInt("left"), item.optInt("top"), item.optInt("right"), item.optInt("bottom"));
						rect.left = item.optInt("left");
						rect.top = item.optInt("top");
						rect.right = rect.left + item.optInt("width");
						rect.bottom = rect.top + item.optInt("height");
						bean.acneMarks.add(rect);
					}
				}
			}

			JSONObject blackheads = jsonObject.optJSONObject("blackheads");
			if (blackheads != null) {
				JSONArray rectArray = blackheads.optJSONArray("rectangle");
				if (rectArray != null) {
					for (int i = 0; i < rectArray.length(); i++) {
						JSONObject item = (JSONObject) rectArray.get(i);
						Rect rect = new Rect(item.optInt("left"), item.optInt("top"), item.optInt("right"), item.optInt("bottom"));
						rect.left = item.optInt("left");
						rect.top = item.optInt("top");
						rect.right = rect.left + item.optInt("width");
						rect.bottom = rect.top + item.optInt("height");
						bean.blackheads.add(rect);
					}
				}
			}

			JSONObject moles = jsonObject.optJSONObject("moles");
			if (moles != null) {
				JSONArray rectArray = moles.optJSONArray("rectangle");
				if (rectArray != null) {
					for (int i = 0; i < rectArray.length(); i++) {
						JSONObject item = (JSONObject) rectArray.get(i);
						Rect rect = new Rect(item.optInt("left"), item.optInt("top"), item.optInt("right"), item.optInt("bottom"));
						rect.left = item.optInt("left");
						rect.top = item.optInt("top");
						rect.right = rect.left + item.optInt("width");
						rect.bottom = rect.top + item.optInt("height");
						bean.moles.add(rect);
					}
				}
			}

			JSONObject spots = jsonObject.optJSONObject("spots");
			if (spots != null) {
				JSONArray rectArray = spots.optJSONArray("rectangle");
				if (rectArray != null) {
					for (int i = 0; i < rectArray.length(); i++) {
						JSONObject item = (JSONObject) rectArray.get(i);
						Rect rect = new Rect(item.optInt("left"), item.optInt("top"), item.optInt("right"), item.optInt("bottom"));
						rect.left = item.optInt("left");
						rect.top = item.optInt("top");
						rect.right = rect.left + item.optInt("width");
						rect.bottom = rect.top + item.optInt("height");
						bean.spots.add(rect);
					}
				}
			}

			JSONObject acnePit = jsonObject.optJSONObject("acne_pit");
			if (acnePit != null) {
				JSONArray rectArray = acnePit.optJSONArray("rectangle");
				if (rectArray != null) {
					for (int i = 0; i < rectArray.length(); i++) {
						JSONObject item = (JSONObject) rectArray.get(i);
						Rect rect = new Rect(item.optInt("left"), item.optInt("top"), item.optInt("right"), item.optInt("bottom"));
						rect.left = item.optInt("left");
						rect.top = item.optInt("top");
						rect.right = rect.left + item.optInt("width");
						rect.bottom = rect.top + item.optInt("height");
						bean.acnePit.add(rect);
					}
				}
			}

			JSONObject eyeBags = jsonObject.optJSONObject("eye_bags");
			if (eyeBags != null) {
				// value may be a number or a numeric string; a missing, null or non-numeric value
				// leaves 0.
				bean.eyeBags = (float) eyeBags.optDouble("value", 0);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Lists for sections absent from the JSON stay empty, so the view simply draws nothing for
		// them.
		return bean;
	}
}
