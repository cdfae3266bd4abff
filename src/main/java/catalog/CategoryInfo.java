package catalog;

import java.util.ArrayList;
import java.util.List;

/** A category of cover layouts, listing the layouts' template numbers; one of the picker's category tabs. */
public class CategoryInfo {
    public static class Template {
        public final int templateId;

        public Template(int templateId) {
            this.templateId = templateId;
        }
    }

    private String name;
    public List<Template> templates = new ArrayList<>();
    public boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
