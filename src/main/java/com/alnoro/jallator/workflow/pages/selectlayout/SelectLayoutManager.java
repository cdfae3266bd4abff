/*
 * Holds the tile and gallery-wall layouts read from the raw JSON resource, plus the template the
 * user picked. Each query loads the file on its first call. getTemplates chooses the list by the
 * current project's type, getTemplate looks in both lists, and the default is the JSON's default
 * id for tiles or the first gallery template. The selected template is held only in memory.
 */
package com.alnoro.jallator.workflow.pages.selectlayout;

import android.graphics.Point;

import com.alnoro.jallator.AppContext;
import com.alnoro.jallator.project.tile.PTProject;
import com.zalrolix.easytiles.ww.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cart.CartManager;
import gallery.GalleryLayout;

/** The layouts a project can take (res/raw/tile_layouts.json) and the one the user picked. */
public final class SelectLayoutManager {

    private static final SelectLayoutManager instance = new SelectLayoutManager();

    private final ArrayList<LayoutTemplate> tileTemplates = new ArrayList<>();
    private final ArrayList<LayoutTemplate> galleryTemplates = new ArrayList<>();
    /**
     * Set last in load, after both arrays have been read, so a non-null value marks a finished
     * load.
     */
    private String defaultId;
    private LayoutTemplate selectedTemplate;

    public static SelectLayoutManager getInstance() {
        return instance;
    }

    /**
     * Synchronized, so calls that arrive together wait and the lists are filled once.
     */
    private synchronized void load() {
        if (defaultId != null) return;
        try (InputStream in = AppContext.getResource().openRawResource(R.raw.tile_layouts)) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray tiles = json.getJSONArray("tiles");
            for (int i = 0; i < tiles.length(); i++) {
                tileTemplates.add(template(tiles.getJSONObject(i)));
            }
            JSONArray gallery = json.getJSONArray("gallery");
            for (int i = 0; i < gallery.length(); i++) {
                JSONObject obj = gallery.getJSONObject(i);
                LayoutTemplate template = template(obj);
                template.galleryLayout = new GalleryLayout();
                JSONArray canvas = obj.getJSONArray("canvas");
                // The canvas is stored as a point made from the first two numbers of the canvas
                // array.
                template.galleryLayout.canvasSize = new Point(canvas.getInt(0), canvas.getInt(1));
                JSONArray items = obj.getJSONArray("items");
                for (int j = 0; j < items.length(); j++) {
                    JSONArray b = items.getJSONArray(j);
                    // Each place keeps its four integers in file order, and their count sets
                    // getMaxPhotoCount.
                    template.galleryLayout.itemBounds.add(Arrays.asList(b.getInt(0), b.getInt(1), b.getInt(2), b.getInt(3)));
                }
                galleryTemplates.add(template);
            }
            defaultId = json.getString("default");
        } catch (Exception e) {
            // Any read, parse or missing-key error is thrown again as IllegalStateException.
            throw new IllegalStateException("tile layouts", e);
        }
    }

    private static LayoutTemplate template(JSONObject obj) {
        LayoutTemplate template = new LayoutTemplate();
        // Missing keys give an empty string for id and name and 0 for columns, and 0 columns puts
        // all tiles in one row.
        template.id = obj.optString("id");
        template.name = obj.optString("name");
        template.columns = obj.optInt("columns");
        return template;
    }

    /** The layouts of the current project's type: a gallery wall's or the tiles'. */
    public List<LayoutTemplate> getTemplates() {
        load();
        PTProject project = CartManager.getInstance().getCurrentProject();
        // A gallery project gets the gallery list; a null project or any other type gets the tile
        // list.
        return project != null && "gallery".equals(project.projectType) ? galleryTemplates : tileTemplates;
    }

    public int getLayoutCount() {
        return getTemplates().size();
    }

    public LayoutTemplate getTemplate(String id) {
        load();
        // Searches the tile layouts first and returns the first id match; an id that matches
        // nothing, or a null id, gives null.
        for (List<LayoutTemplate> list : Arrays.asList(tileTemplates, galleryTemplates)) {
            for (LayoutTemplate template : list) {
                if (template.id.equals(id)) return template;
            }
        }
        return null;
    }

    public LayoutTemplate getDefaultTemplate() {
        List<LayoutTemplate> templates = getTemplates();
        // The tile list uses the default id from the JSON file; the gallery list uses its first
        // entry, so an empty gallery list would throw.
        return templates == tileTemplates ? getTemplate(defaultId) : templates.get(0);
    }

    /** The layout the user picked on the layout screen, or null. */
    public LayoutTemplate getSelectedTemplate() {
        return selectedTemplate;
    }

    public void setSelectedTemplate(LayoutTemplate template) {
        selectedTemplate = template;
    }
}
