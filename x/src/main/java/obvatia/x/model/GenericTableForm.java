/*
 * Backs a PrimeFaces data table of persistent objects and keeps each user's column layout (order,
 * visibility, width, sorting) in a DataTableStateDTO. On the first non-postback request the layout
 * is loaded from saved grid settings keyed by the concrete class name. On every request it is then
 * reconciled with the columns the view actually contains. Resize, reorder and toggle handlers edit
 * the DTO, and saveDataTableStateDto writes it back as JSON. operationPerformed routes add, modify
 * and delete actions on the current selection to the controller, recording the operation and list
 * context in conversationBean.
 */
package obvatia.x.model;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.webX.SystemUserWebGridSettings;
import obvatia.x.controller.AbstractControllerFunction;
import obvatia.x.util.ExcelExporter;
import obvatia.x.util.ExceptionHandler;
import obvatia.x.util.UtilResources;
import obvatia.x.util.Utils;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.primefaces.PrimeFaces;
import org.primefaces.component.api.UIColumn;
import org.primefaces.component.column.Column;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.event.ColumnResizeEvent;
import org.primefaces.event.ToggleEvent;
import org.primefaces.model.SortMeta;
import org.primefaces.model.SortOrder;
import org.primefaces.model.Visibility;

public abstract class GenericTableForm<T extends PersistentObject>
		extends GenericForm<T> {
	/**
	 * Action names accepted by operationPerformed, which upper-cases its argument before matching,
	 * so "modify" and "MODIFY" both select MODIFY.
	 */
	public static final String ADD = "ADD";
	public static final String MODIFY = "MODIFY";
	public static final String DELETE = "DELETE";
	public static final String DUPLICATE = "DUPLICATE";

	private String exportFileName;
	private String exportFileTitle;
	protected DataTable dataTable;
	
	/**
	 * The list order of this DTO's columns is the column order pushed to the view; it is replaced
	 * wholesale when saved JSON is loaded and when columns are reordered.
	 */
	protected DataTableStateDTO datatableStateDto = new DataTableStateDTO();
	/**
	 * Keyed by column key; insertion order is kept, so multi-sort priority follows the DTO column
	 * order in which entries are added.
	 */
	protected Map<String, SortMeta> preSortOrder = new LinkedHashMap<String, SortMeta>();
	
	/* Label to show when no records exist. */

	private String noDataLabel = " ";
	private List<T> objectsList;
	private List<T> filteredObjectsList;
	
	/**
	 * Rows edited since the last resetDataTable, which clears this set; membership depends on T's
	 * equals and hashCode.
	 */
	private Set<T> changedRowObjectSet = new HashSet<>();
	/**
	 * Exportable flag each view column had when first rendered, keyed by client id, so hiding and
	 * re-showing a column restores its markup setting instead of forcing it on.
	 */
	private Map<String, Boolean> columnInitialExportableValues = new HashMap<>();
	private boolean filterableTable;
	
	public abstract void initForm();

	public abstract String getTableFormTitle();

	public String getExportFilename() {
		return exportFileName;
	}

	public String getExportTitle() {
		return exportFileTitle;
	}

	public String getNoDataLabel() {
		return noDataLabel;
	}

	public void setNoDataLabel(String noDataLabel) {
		this.noDataLabel = noDataLabel;
	}

	public DataTable getDataTable() {
		return null;
	}
  
	public void setDataTable(DataTable dataTable) {
		this.dataTable = dataTable;
	}

	/**
	 * Only VISIBLE counts, so a null visibility, as set for hidden columns when their DTO is
	 * created, reads as hidden.
	 */
	protected boolean isColumnVisible(ColumnDTO columnDto) {
		return columnDto.getVisibility() == Visibility.VISIBLE;
	}

	/**
	 * Matches the DTO id against the client id ignoring case and returns the first hit.
	 */
	private Optional<ColumnDTO> getColumnByComponentId(String clientId) {
		return datatableStateDto.getColumns().parallelStream()
				.filter(c -> clientId.equalsIgnoreCase(c.getId())).findFirst();
	}

	/**
	 * A component that is absent or is not a Column yields empty, which the pruning step treats as
	 * a deleted column.
	 */
	private Optional<UIColumn> getUiColumnByComponentId(String clientId) {
		UIViewRoot viewRoot = FacesContext.getCurrentInstance().getViewRoot();
		Column col = null;
		if (viewRoot.findComponent(clientId) instanceof Column) {
			col = (Column) viewRoot.findComponent(clientId);
		}
		return Optional.ofNullable(col);
	}

	/**
	 * On the initial request: load saved state if any, apply header sorting, and capture baseline
	 * exportable flags; on every request: reconcile. With no saved settings the default empty DTO
	 * is filled from the view columns during reconciliation. Any exception goes to
	 * ExceptionHandler instead of propagating.
	 */
	public void retrieveDataTableState() {
		try {
			if (!FacesContext.getCurrentInstance().isPostback()) {
				SystemUserWebGridSettings systemUserGridSettings = Utils.getProxy().getApplicationAccessMgr()
						.getSavedSystemUserGridSettings(this.getClass().getName());
				if (systemUserGridSettings != null) {
					String json = systemUserGridSettings.getValue();
					datatableStateDto = DataTableStateDTO.convertToTableStateFromJson(json);
				}
				setSortingOnTableViewColumnHeaders();
				// Captured only on the initial request, because later reconciliation calls
				// setExportable and would otherwise overwrite the baseline.
				setInitialExportableValues();
			}
			synchronizeDataTableDtoWithViewDataTable();
		} catch (Exception e) {
			ExceptionHandler.handleException(e.getMessage(), e);
		}
	}
	
	private void setInitialExportableValues() {
		final List<UIColumn> viewColumns = dataTable.getColumns();
		for (UIColumn uc : viewColumns) {
			UIViewRoot viewRoot = FacesContext.getCurrentInstance().getViewRoot();
			Column col = (Column) viewRoot.findComponent(uc.getClientId());
			columnInitialExportableValues.put(uc.getClientId(), col.isExportable());
		}
	}
	
	/**
	 * Order matters: prune stale entries, add new columns, push attributes to the view, regroup
	 * the DTO as visible then hidden, and finally apply the DTO order to the view's column list.
	 */
	private void synchronizeDataTableDtoWithViewDataTable() {
		removeDeletedViewColumnsFromDataTableStateDto();
		addNewViewColumnsToDataTableStateDto();
		setColumnAttributesFromDataTableStateDtoToTableView();
		sortColumnsNotVisibleByNameToDataTableStateDto();
		setColumnsOrderFromDataTableStateDtoToTableView();
	}

	/**
	 * Drops saved entries whose id no longer resolves to a Column in the view, for example after a
	 * column is removed from the page.
	 */
	private void removeDeletedViewColumnsFromDataTableStateDto() {
		datatableStateDto.getColumns().removeIf(colDto -> {
			Optional<UIColumn> uiColValue = getUiColumnByComponentId(colDto.getId());
			return !uiColValue.isPresent();
		});
	}

	/**
	 * Columns in the view but missing from the DTO are appended at its end, taking visibility and
	 * width from the markup.
	 */
	private void addNewViewColumnsToDataTableStateDto() {
		if (dataTable == null) {
			return;
		}
		UIViewRoot viewRoot = FacesContext.getCurrentInstance().getViewRoot();
		List<UIColumn> viewColumns = dataTable.getColumns();
		for (UIColumn uc : viewColumns) {
			Column col = (Column) viewRoot.findComponent(uc.getClientId());
			if (col != null) {
				Optional<ColumnDTO> colDtoValue = getColumnByComponentId(uc.getClientId());
				if (!colDtoValue.isPresent()) {
					ColumnDTO colDto = createColumnDtoColumnFromDataTableView(col);
					datatableStateDto.getColumns().add(colDto);
				}
			}
		}
	}

	/**
	 * The rebuilt list holds only view columns that have a DTO entry; the add step runs earlier,
	 * so each view column has one by now.
	 */
	private void setColumnsOrderFromDataTableStateDtoToTableView() {
		if (dataTable == null) {
			return;
		}
		List<UIColumn> orderedColumns = new ArrayList<>();
		for (ColumnDTO colDto : datatableStateDto.getColumns()) {
			Optional<UIColumn> colValue = getUiColumnByComponentId(colDto.getId());
			if (colValue.isPresent()) {
				UIColumn ui = colValue.get();
				orderedColumns.add(ui);
			}
		}
		dataTable.setColumns(orderedColumns);
	}

	/**
	 * Header text flows view to DTO so saved state carries current labels. Exportable is visible
	 * AND the baseline flag: an initially exportable column that is hidden becomes false and turns
	 * true again when shown, while an initially non-exportable column stays false. Width is
	 * overwritten only when the DTO stores one.
	 */
	private void setColumnAttributesFromDataTableStateDtoToTableView() {
		if (dataTable == null) {
			return;
		}
		UIViewRoot viewRoot = FacesContext.getCurrentInstance().getViewRoot();
		List<UIColumn> viewColumns = dataTable.getColumns();
		for (UIColumn uc : viewColumns) {
			Column col = (Column) viewRoot.findComponent(uc.getClientId());
			if (col != null) {
				Optional<ColumnDTO> colDtoValue = getColumnByComponentId(uc.getClientId());
				if (colDtoValue.isPresent()) {
					ColumnDTO colDto = colDtoValue.get();
					colDto.setHeaderDesc(col.getHeaderText());
					col.setVisible(isColumnVisible(colDto));
					col.setExportable(col.isVisible() && columnInitialExportableValues.get(uc.getClientId()));
					if (colDto.getWidth() != null) {
						col.setWidth(String.valueOf(colDto.getWidth()));
					}
				}
			}
		}

	}

	/**
	 * Width is parsed as an integer, so "120" becomes 120, while a value such as "120px" throws
	 * NumberFormatException, which retrieveDataTableState catches.
	 */
	private ColumnDTO createColumnDtoColumnFromDataTableView(UIColumn col) {
		ColumnDTO colDto = new ColumnDTO(col.getClientId(), col.getHeaderText());
		colDto.setVisibility(col.isVisible() ? Visibility.VISIBLE : null);
		colDto.setWidth(col.getWidth() != null ? Integer.parseInt(col.getWidth()) : null);
		return colDto;
	}

	/**
	 * The map is cleared first so repeated calls do not pile up entries. Each DTO column with a
	 * saved sort order and a live view component becomes a SortMeta whose field is the column's
	 * client id.
	 */
	public void setSortingOnTableViewColumnHeaders() {
		UIViewRoot viewRoot = FacesContext.getCurrentInstance().getViewRoot();
		preSortOrder.clear();
	
		for (ColumnDTO colDto : datatableStateDto.getColumns()) {
			if (colDto.getSorting() != null) {
				UIColumn viewColumn = (UIColumn) viewRoot.findComponent(colDto.getId());
				if (viewColumn != null) {
					String sortField = colDto.getId();
					SortOrder sortOrder = colDto.getSorting();
					SortMeta sm = new SortMeta(viewColumn.getColumnKey(), sortField, sortOrder, null);
					preSortOrder.put(viewColumn.getColumnKey(), sm);
				}
			}
		}
		dataTable.setSortMeta(preSortOrder);
	}

	public void saveSortingOrderFromColumnHeadersOnDataTableStateDto() {
		if (dataTable == null) {
			return;
		}
		// Every sort is cleared first so columns no longer sorted in the table also lose their
		// saved order.
		datatableStateDto.getColumns().forEach(c -> c.setSorting(null));

		Collection<SortMeta> multiSortMetaList = dataTable.getSortMeta().values();

		if (multiSortMetaList != null) {
			for (SortMeta sm : multiSortMetaList) {
				if (sm.getColumnKey() != null) {
					Optional<ColumnDTO> colValue = getColumnByComponentId(
							dataTable.findColumn(sm.getColumnKey()).getClientId());
					colValue.ifPresent(colDto -> colDto.setSorting(sm.getSortOrder()));
				}
			}
		}
	}

	public Map<String, SortMeta> getPreSortOrder() {
		return preSortOrder;
	}

	public void setPreSortOrder(Map<String, SortMeta> preSortOrder) {
		this.preSortOrder = preSortOrder;
	}

	/**
	 * Sorting is captured first so the JSON holds the current header sort; the component key is
	 * the same class name retrieveDataTableState reads.
	 */
	public void saveDataTableStateDto() {
		saveSortingOrderFromColumnHeadersOnDataTableStateDto();

		String jsonState = "";
		try {
			jsonState = DataTableStateDTO.convertToJson(datatableStateDto);
			SystemUserWebGridSettings systemUserGridSettings = new SystemUserWebGridSettings();
			systemUserGridSettings.setComponent(this.getClass().getName());
			systemUserGridSettings.setValue(jsonState);
			Utils.getProxy().getApplicationAccessMgr().saveSystemUserWebGridSettings(systemUserGridSettings);
		} catch (Exception e) {
			ExceptionHandler.handleException(e.getMessage(), e);
		}
	}

	/**
	 * Only the DTO is updated; the width reaches the view on the next reconciliation.
	 */
	public void onColumnResize(ColumnResizeEvent event) {
		Optional<ColumnDTO> columnValue = getColumnByComponentId(event.getColumn().getClientId());
		columnValue.ifPresent(colDto -> colDto.setWidth(event.getWidth()));
	}

	public void onColumnReorder() {
		if (dataTable == null) {
			return;
		}

		DataTableStateDTO dataTableStateWithOrderedColumns = new DataTableStateDTO();
		FacesContext context = FacesContext.getCurrentInstance();
		// The table is looked up again from the view root to read its columns in the order the
		// client has just set.
		DataTable orderedDataTable = (DataTable) context.getViewRoot().findComponent(this.dataTable.getClientId());

		// The DTO is rebuilt in that order, keeping only columns with an existing entry, then the
		// table is re-rendered over ajax.
		for (UIColumn uc : orderedDataTable.getColumns()) {
			Optional<ColumnDTO> colDtoValue = getColumnByComponentId(uc.getClientId());
			colDtoValue.ifPresent(colDto -> dataTableStateWithOrderedColumns.getColumns().add(colDto));
		}

		this.datatableStateDto = dataTableStateWithOrderedColumns;
		PrimeFaces.current().ajax().update(this.dataTable.getClientId());
	}

	/**
	 * The DTO is updated first so that visibility and exportable flags are re-derived from it.
	 */
	public void onColumnToggler(ToggleEvent event) {
		setVisibilityOnToggledDtoColumn(event);
		setColumnAttributesFromDataTableStateDtoToTableView();
	}

	private void setVisibilityOnToggledDtoColumn(ToggleEvent event) {
		// The event data is used directly as an index into the DTO list, so the DTO order must
		// match the table's column order, as reconciliation and onColumnReorder keep it; an index
		// outside the list throws IndexOutOfBoundsException.
		ColumnDTO toggledDtoColumn = this.datatableStateDto.getColumns().get(((Integer) event.getData()).intValue());
		if (toggledDtoColumn != null) {
			toggledDtoColumn.setVisibility(event.getVisibility());
		}
	}

	/**
	 * Visible columns keep their relative order and hidden ones follow, sorted by ColumnDTO's
	 * natural ordering; entries whose id no longer resolves to a Column are dropped here as well.
	 */
	private void sortColumnsNotVisibleByNameToDataTableStateDto() {
		List<ColumnDTO> togglerVisibleColumns = new ArrayList<>();
		List<ColumnDTO> togglerNotVisibleColumns = new ArrayList<>();

		datatableStateDto.getColumns().stream()
				.filter(c -> FacesContext.getCurrentInstance().getViewRoot()
						.findComponent(c.getId()) instanceof Column)
				.forEach(colDto -> {
					if (Visibility.VISIBLE == (colDto.getVisibility())) {
						togglerVisibleColumns.add(colDto);
					} else {
						togglerNotVisibleColumns.add(colDto);
					}
				});
		Collections.sort(togglerNotVisibleColumns);
		this.datatableStateDto.getColumns().clear();
		this.datatableStateDto.getColumns().addAll(togglerVisibleColumns);
		this.datatableStateDto.getColumns().addAll(togglerNotVisibleColumns);
	}

	/**
	 * Non-ajax shorthand for the two-argument form.
	 */
	public String operationPerformed(String action) {
		return operationPerformed(action, false);
	}

	/**
	 * A multi-selection table returns an ArrayList and a single-selection table returns a T. In
	 * multi mode only MODIFY and DELETE need a selection; in single mode every action needs one.
	 * MODIFY acts on the first selected row. A null or unknown action ends in
	 * IllegalArgumentException, and DUPLICATE returns null so the view stays.
	 */
	public String operationPerformed(String action, boolean ajaxCall) {
		if (dataTable == null) {
			displayMessageToInformThatSelectionIsNeeded();
			return null;
		}

		if (action != null) {
	  if (dataTable.getSelection() instanceof ArrayList) {
				List<T> selectedObjects = (List<T>) dataTable.getSelection();
				if (actionNeedsValueSelected(action) && isNoItemsSelected(selectedObjects)) {
					displayMessageToInformThatSelectionIsNeeded();
					return null;
				}
    switch (action.toUpperCase()) {
     case ADD:
      return redirectToAdd();
     case MODIFY:
      return redirectToModifyAndAddTableListToConversation(this.getClass(), selectedObjects.get(0),
        ajaxCall, controller::modifyAction);
     case DELETE:
      return redirectToDeleteAll(selectedObjects);
     case DUPLICATE:
      duplicateAction();
      return null;
    }
			} else {
	   T selectedObject = (T) dataTable.getSelection();
				if (selectedObject == null) {
					displayMessageToInformThatSelectionIsNeeded();
					return null;
				}
				switch (action.toUpperCase()) {
				case ADD:
					return redirectToAdd();
				case MODIFY:
					return redirectToModifyAndAddTableListToConversation(this.getClass(), selectedObject, ajaxCall,
							controller::modifyAction);
				case DELETE:
					return redirectToDelete(selectedObject);
				case DUPLICATE:
					duplicateAction();
					return null;
				}
			}
		}
		throw new IllegalArgumentException("No such action");
	}

	/**
	 * Stores the current list and the selected row's position so the modify page can move between
	 * rows; indexOf gives -1 when the row is not in that list.
	 */
	public <M extends GenericTableForm<T>> String redirectToModifyAndAddTableListToConversation(
			Class<M> classForm, T selectedObject, boolean ajaxCall,
			AbstractControllerFunction<T, String> method) {
		conversationBean.set(this.getClass(), "parentTableFilteredList", getCurrentObjectsList());
		conversationBean.set(this.getClass(), "indexOfCurrentObject", getCurrentObjectsList().indexOf(selectedObject));
		return redirectToModify(this.getClass(), selectedObject, ajaxCall, controller::modifyAction);
	}

	/**
	 * Returns an empty list for no selection and wraps a single selection, so callers get a list
	 * in either table mode.
	 */
	public List<T> getSelectedObjects() {
		List<T> selectedObjects = new ArrayList<>();
		if (dataTable.getSelection() == null) {
			return selectedObjects;
		} else if (dataTable.getSelection() instanceof ArrayList) {
			selectedObjects = (List<T>) dataTable.getSelection();
		} else {
			selectedObjects.add((T) (PersistentObject) dataTable.getSelection());
		}
		return selectedObjects;
	}
	

	private void duplicateAction() {
		// Intentionally does nothing.
	}

	private boolean isNoItemsSelected(List<T> selectedObjects) {
		return selectedObjects == null || selectedObjects.isEmpty();
	}

	private boolean actionNeedsValueSelected(String action) {
		return MODIFY.equalsIgnoreCase(action) || DELETE.equalsIgnoreCase(action);
	}

	private void displayMessageToInformThatSelectionIsNeeded() {
		FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(
				UtilResources.translate("WebClientX_General_Res", "warning.please.select.row")));
	}

	/**
	 * The operation goes into both the field and the conversation so the next page knows it is
	 * adding.
	 */
	public String redirectToAdd() {
		this.operation = ADD;
		this.conversationBean.set(this.getClass(), "operation", this.operation);
		return controller.addAction();
	}

	public String redirectToDelete(T selectedObject) {
		List<T> list = new ArrayList<>();
		list.add(selectedObject);
		return redirectToDeleteAll(list);
	}

	public String redirectToDeleteAll(List<T> selectedObjects) {
		this.operation = DELETE;
		conversationBean.set(this.getClass(), "operation", this.operation);
		// Table component state is reset before the controller deletes, so it holds no values for
		// removed rows.
		dataTable.resetValue();
		return controller.deleteAllAction(selectedObjects);
	}

	/**
	 * Both lists get the same instance, so the current list equals the full list until a filter
	 * replaces the filtered one.
	 */
	public void loadTableRecords(List<T> objectsList) {
		resetDataTable();
		setFilteredObjectsList(objectsList);
		setObjectsList(objectsList);
	}

	public List<T> getFilteredObjectsList() {
		return filteredObjectsList;
	}

	public void setFilteredObjectsList(List<T> filteredObjectsList) {
		this.filteredObjectsList = filteredObjectsList;
	}

	/**
	 * An empty filter result falls back to the full list, so a filter matching nothing makes
	 * navigation use every row.
	 */
	public List<T> getCurrentObjectsList() {
		if (getFilteredObjectsList() == null || getFilteredObjectsList().isEmpty()) {
			return getObjectsList();
		}
		return getFilteredObjectsList();
	}

	public List<T> getObjectsList() {
		return objectsList;
	}

	public void setObjectsList(List<T> objectsList) {
		this.objectsList = objectsList;
	}

	/**
	 * Without a bound table only the changed-row set is cleared.
	 */
	public void resetDataTable() {
		if (dataTable != null) {
			dataTable.resetValue();
		}
		changedRowObjectSet.clear();
	}

	public void setSelectedObjects(List<T> selectedObjects) {
		if (dataTable != null) {
		dataTable.setSelection(selectedObjects);
		}
	}

	public void setSelectedObject(T selectedObject) {
		dataTable.setSelection(selectedObject);
	}

	public void updateChangedRowObjects(T object) {
		changedRowObjectSet.add(object);
	}

	public void setChangedRowObjects(Set<T> objects) {
		changedRowObjectSet = objects;
	}

	public Set<T> getChangedRowObjectSet() {
		return changedRowObjectSet;
	}

	public boolean isFilterableTable() {
		return filterableTable;
	}

	/**
	 * Switches the CSS class that shows or hides the filter row; the table must be bound before
	 * calling.
	 */
	public void setFilterableTable(boolean filterableTable) {
		this.filterableTable = filterableTable;
		dataTable.setStyleClass(filterableTable ? "showFilters" : "hideFilters");
	}

	public String getSystemUserCode(long systemUserId) {
		return Utils.getProxy().getSysUserName(systemUserId);
	}

	public void setExportFileName(String exportFileName) {
		this.exportFileName = exportFileName;
	}

	public void setExportFileTitle(String exportFileTitle) {
		this.exportFileTitle = exportFileTitle;
	}

	/**
	 * The document is the HSSF workbook produced by the export; the exporter fills it from the
	 * bound table under the export file name.
	 */
	public void exportToExcel(Object document) {
		ExcelExporter exporter = new ExcelExporter(this.getExportFilename(), this.dataTable, (HSSFWorkbook) document);
		exporter.exportToExcel();
	}

	/**
	 * Used as a PDF pre-processor that turns the A4 page to landscape.
	 */
	public void exportToPDF(Object document) {
		Document pdf = (Document) document;
		pdf.setPageSize(PageSize.A4.rotate());
	}
}
