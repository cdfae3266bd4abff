package cart;

import android.content.ContentValues;

import com.alnoro.jallator.AppContext;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.project.tile.PTProject;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import store.ProjectDatabase;

/**
 * Holds the project being worked on and the saved in-progress projects: each is a row of
 * {@link ProjectDatabase} and a cart cache folder (Cart.getCartCachePathByProject) holding the
 * project as "project.8" (8: a tiles cart).
 */
public final class CartManager {

    private static final CartManager instance = new CartManager();

    public PTProject currentProject;
    public String currentProjectUuid;

    /** A saved project as the In Progress list shows it. */
    public static final class ProjectItem {
        public String uuid;
        public String name;
        public long modifyTime;
        public boolean selected;
    }

    private CartManager() {
    }

    public static CartManager getInstance() {
        return instance;
    }

    public PTProject getCurrentProject() {
        return currentProject;
    }

    /** The cart being filled: the project being worked on. */
    public PTProject getCurrentCart() {
        return currentProject;
    }

    /** Starts over: a blank project in an empty cart. */
    public void reset() {
        currentProject = new PTProject();
        Cart.getInstance().reset();
    }

    public void createCart() {
        reset();
    }

    public ArrayList<ProjectItem> getProjects() {
        return ProjectDatabase.getInstance().getProjects();
    }

    public boolean hasInProgressProjects() {
        return !getProjects().isEmpty();
    }

    /** The saved project of that uuid, its items still in its cache folder; null when none is saved. */
    public PTProject getProject(String uuid) {
        for (ProjectItem item : getProjects()) {
            if (item.uuid.equalsIgnoreCase(uuid)) {
                PTProject project = new PTProject();
                project.uuid = item.uuid;
                return project;
            }
        }
        return null;
    }

    /**
     * Saves the project under its uuid (the first time with its time as its name) and keeps it in
     * the cart cache folder.
     */
    public void saveProject(PTProject project) throws IOException, JSONException {
        ContentValues values = new ContentValues();
        if (getProject(project.uuid) == null) {
            values.put("modify_time_name", DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date()));
        }
        File folder = new File(Cart.getCartCachePathByProject(AppContext.getApplication(), project.uuid));
        folder.mkdirs();
        Files.write(new File(folder, "project.8").toPath(), project.toJson().toString().getBytes(StandardCharsets.UTF_8));
        // the cart names its stored project: from now on this one
        if (project == currentProject) Cart.getInstance().cartId = project.uuid;
        values.put("version", "1.0");
        values.put("uuid", project.uuid);
        values.put("modify_time", System.currentTimeMillis());
        ProjectDatabase.getInstance().updateProject(project.uuid, values);
    }

    /** Removes the saved project and its cache folder; the current project stays as it is. */
    public void deleteProject(String uuid) {
        CartStorage.getInstance().deleteProject(uuid, 8);
    }

    /** Drops the project being worked on; a blank one takes its place. */
    public void removeCurrentProject() {
        currentProject = new PTProject();
    }
}
