package catalog;

import androidx.lifecycle.MutableLiveData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The cover layouts' categories of the calendar's design, as last loaded. */
public final class CategoryRepository {
    public static final MutableLiveData<List<CategoryInfo>> categories = new MutableLiveData<>(new ArrayList<>());

    private CategoryRepository() {
    }

    /** Reads the design's "cover_categories": each a name and the template numbers it lists. */
    public static void load(JSONObject design) {
        List<CategoryInfo> list = new ArrayList<>();
        JSONArray array = design == null ? null : design.optJSONArray("cover_categories");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            CategoryInfo category = new CategoryInfo();
            category.setName(json.optString("name"));
            JSONArray ids = json.optJSONArray("templates");
            for (int j = 0; ids != null && j < ids.length(); j++) category.templates.add(new CategoryInfo.Template(ids.optInt(j)));
            list.add(category);
        }
        categories.setValue(list);
    }
}
