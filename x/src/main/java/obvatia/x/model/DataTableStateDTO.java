/*
 * A table's saved column list, turned to and from JSON with one shared Gson instance. Gson fills
 * columns through reflection.
 */
package obvatia.x.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A table's saved state: its columns in order, saved as JSON.
 */
public class DataTableStateDTO implements Serializable {

    private static final Gson GSON = new Gson();
    private List<ColumnDTO> columns = new ArrayList<>();

    public List<ColumnDTO> getColumns() {
        return columns;
    }

    public static String convertToJson(DataTableStateDTO state) {
        return GSON.toJson(state);
    }

    public static DataTableStateDTO convertToTableStateFromJson(String json) {
        // Returns null for null or empty JSON.
        return GSON.fromJson(json, DataTableStateDTO.class);
    }
}
