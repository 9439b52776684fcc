/*
 * Holds one suggested product: an id, a title and a picture address, all set only in the
 * constructor and read by the grid adapter.
 */
package th.co.zenneren.acnezonefinder.Acne;

public class ProductSuggestModel {

    private String id, title, pic;

    public ProductSuggestModel(String id, String title, String pic) {
        this.id = id;
        this.title = title;
        this.pic = pic;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }
}
