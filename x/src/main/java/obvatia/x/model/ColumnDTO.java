/*
 * A column's saved state: an id fixed at construction and a header text, plus visibility, width
 * and sort order, any of which may be null. Natural order compares header texts.
 */
package obvatia.x.model;

import java.io.Serializable;

import org.primefaces.model.SortOrder;
import org.primefaces.model.Visibility;

/**
 * A table column's saved state; columns sort by header name.
 */
public class ColumnDTO implements Comparable<ColumnDTO>, Serializable {

    private String id;
    private String headerDesc;
    private Visibility visibility;
    private Integer width;
    private SortOrder sorting;

    public ColumnDTO(String id, String headerDesc) {
        this.id = id;
        this.headerDesc = headerDesc;
    }

    public String getId() {
        return id;
    }

    public String getHeaderDesc() {
        return headerDesc;
    }

    public void setHeaderDesc(String headerDesc) {
        this.headerDesc = headerDesc;
    }

    public Visibility getVisibility() {
        return visibility;
    }

    public void setVisibility(Visibility visibility) {
        this.visibility = visibility;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public SortOrder getSorting() {
        return sorting;
    }

    public void setSorting(SortOrder sorting) {
        this.sorting = sorting;
    }

    @Override
    public int compareTo(ColumnDTO other) {
        // String.valueOf turns a null header into the text "null", so it sorts as that word
        // instead of throwing. For example, null sorts after "Name" but before "Zone".
        return String.valueOf(headerDesc).compareTo(String.valueOf(other.headerDesc));
    }
}
