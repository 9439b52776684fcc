/*
 * Holds one tip as eight strings, filled either from a JSON row by parseToNewArrivalModel or from
 * a Parcel through CREATOR. writeToParcel and the Parcel constructor read and write the fields in
 * the same fixed order, so the two must change together. The list screen also stores whole lists
 * with Gson, which maps fields by their Java names, so renaming a field changes the saved JSON.
 */
package th.co.zenneren.acnezonefinder.Tip;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TipModel implements Parcelable {

    private String id, title, thumbnailUrl, picUrl, contentShort, contentLong, contentDate, contentBy;

    public TipModel() {
    }

    /**
     * Reads back in writeToParcel's order: id, title, thumbnailUrl, picUrl, contentShort,
     * contentLong, contentDate, contentBy. Swapping a pair would put values in the wrong fields
     * with no error.
     */
    protected TipModel(Parcel in) {
        id = in.readString();
        title = in.readString();
        thumbnailUrl = in.readString();
        picUrl = in.readString();
        contentShort = in.readString();
        contentLong = in.readString();
        contentDate = in.readString();
        contentBy = in.readString();
    }

    public static final Creator<TipModel> CREATOR = new Creator<TipModel>() {
        @Override
        public TipModel createFromParcel(Parcel in) {
            return new TipModel(in);
        }

        @Override
        public TipModel[] newArray(int size) {
            return new TipModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(thumbnailUrl);
        dest.writeString(picUrl);
        dest.writeString(contentShort);
        dest.writeString(contentLong);
        dest.writeString(contentDate);
        dest.writeString(contentBy);
    }

    /**
     * Copies each known key into its field. A key that is missing or JSON null leaves the field as
     * it was, which is null on a fresh model. Two keys differ from their fields: "thumbnail" fills
     * thumbnailUrl and "pic" fills picUrl. getString turns non-string values into text, so an id
     * of 7 is stored as "7".
     */
    public void parseToNewArrivalModel(JSONObject obj) throws JSONException {
        if (!obj.isNull("id")) {
            this.id = obj.getString("id");
        }
        if (!obj.isNull("title")) {
            this.title = obj.getString("title");
        }
        if (!obj.isNull("thumbnail")) {
            this.thumbnailUrl = obj.getString("thumbnail");
        }
        if (!obj.isNull("pic")) {
            this.picUrl = obj.getString("pic");
        }
        if (!obj.isNull("content_short")) {
            this.contentShort = obj.getString("content_short");
        }
        if (!obj.isNull("content_long")) {
            this.contentLong = obj.getString("content_long");
        }
        if (!obj.isNull("content_date")) {
            this.contentDate = obj.getString("content_date");
        }
        if (!obj.isNull("content_by")) {
            this.contentBy = obj.getString("content_by");
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getContentShort() {
        return contentShort;
    }

    public String getContentLong() {
        return contentLong;
    }

    public String getContentDate() {
        return contentDate;
    }

    public String getContentBy() {
        return contentBy;
    }
}
