/*
 * Shows a reconciliation preview as a table: each row is a RowComparison that pairs a base row
 * with a target row, and each column shows one base or one target column. updateColumns builds the
 * column list from the PreviewData headers and header map, then hides columns according to the
 * mapped and unmapped flags. The content provider hides rows by comparison category and by filter
 * text. A right-click menu edits the ComparisonConfig (key, ignored and report lists, column map,
 * substitutions, renames, tolerances) and tells the IComparisonConfigSource; the source calls back
 * through PreviewUpdateListener, and updateTable then rebuilds the view on the display thread.
 * Until setComparisonSource binds a config, the table stays empty.
 */
package org.nordador.orqa.reconciliation.editor;

import java.sql.ParameterMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.views.properties.IPropertySource;
import org.nordador.orqa.core.NumberUtils;
import org.nordador.orqa.reconciliation.CellColours;
import org.nordador.orqa.reconciliation.EditorSettings;
import org.nordador.orqa.reconciliation.execution.ColumnInfo;
import org.nordador.orqa.reconciliation.execution.ColumnMapExpression;
import org.nordador.orqa.reconciliation.execution.ColumnMapper;
import org.nordador.orqa.reconciliation.execution.MappingExpression.MappingEntry;
import org.nordador.orqa.reconciliation.execution.SubstitutionExpression;
import org.nordador.orqa.reconciliation.model.ComparisonConfig;
import org.nordador.orqa.reconciliation.model.PreviewData;
import org.nordador.orqa.reconciliation.model.PreviewData.RowComparison;
import org.nordador.orqa.reconciliation.model.Reconciliation;
import org.nordador.orqa.reconciliation.model.datasource.DataSource;
import org.nordador.orqa.reconciliation.model.table.TableHandle;
import org.nordador.orqa.reconciliation.model.variables.VariableDefinition;
import org.nordador.orqa.recordset.ColumnList;
import org.nordador.orqa.recordset.ColumnList.Entry;

/**
 * Extends TableViewer so the menu, sort and filter code can call getTable, getCell, getInput,
 * setInput and refresh directly. The input is expected to be a List of RowComparison; any other
 * input shows no rows.
 */
public class PreviewTableViewer extends TableViewer {

    /**
     * Callback the config source invokes with itself after the preview changes. The viewer
     * registers one in setComparisonSource and ignores calls that come from any source other than
     * its current one.
     */
    public interface PreviewUpdateListener {
        void previewUpdated(IComparisonConfigSource previewSource);
    }

    /**
     * Supplies the config and reconciliation, which setComparisonSource reads once. The menu
     * actions call comparisonConfigModified after each edit. They pass true for every edit except
     * the report column toggle, which passes false.
     */
    public interface IComparisonConfigSource {
        public ComparisonConfig getComparisonConfig();

        public Reconciliation getReconciliation();

        public void comparisonConfigModified(boolean affectsPreviewData);

        void setPreviewUpdateListener(PreviewUpdateListener previewUpdateListener);
    }

    /**
     * Appended to header text so that a base column and a target column with the same name can be
     * told apart. Which suffix is used depends on whether the ColumnInfo has a base index.
     */
    private static final String BASE_COLUMN_SUFFIX = " (B)";

    private static final String TARGET_COLUMN_SUFFIX = " (T)";

    /**
     * Static and shared by all instances. It is set to the newest viewer on construction, and to
     * any viewer whose table gains focus. PreviewSelectionAdapterFactory reads it to find the
     * current selection. It is null until the first viewer is built.
     */
    private static PreviewTableViewer lastActivePreviewTableViewer = null;

    /**
     * One instance per table column, bound to that column's ColumnInfo and to the preview's header
     * map. It supplies the text, background, foreground and font for that column in each
     * RowComparison row.
     */
    private static class PreviewTableLabelProvider extends ColumnLabelProvider {
        private final ColumnInfo previewColumnInfo;
        /**
         * Indexed by base column; each entry is the mapped target index, or -1 when the base
         * column has no target.
         */
        private final int[] headerMap;
        /**
         * Created lazily in update, because the device and base font come from a rendered cell. It
         * is disposed in dispose.
         */
        private Font boldFont = null;
        /**
         * Cache keyed by the packed RGB integer, so each distinct colour allocates only one SWT
         * Color. All cached colours are disposed together in dispose.
         */
        private java.util.Map<Integer, Color> colours = new HashMap<Integer, Color>();

        private PreviewTableLabelProvider(ColumnInfo previewColumnInfo, int[] headerMap) {
            this.previewColumnInfo = previewColumnInfo;
            this.headerMap = headerMap;
        }

        /**
         * Unpacks a 0xRRGGBB integer and caches the result. For example, 0x12AB34 gives red 0x12,
         * green 0xAB and blue 0x34. A null input returns null, which leaves the cell with the
         * table's default colour.
         */
        private Color getColour(Integer colour) {
            if (colour == null) {
                return null;
            }
            Color result = colours.get(colour);
            if (result == null) {
                result = new Color(Display.getDefault(), colour >> 16,
                        (colour >> 8) & 0xff, colour & 0xff);
                colours.put(colour, result);
            }
            return result;
        }

        @Override
        public void update(ViewerCell c) {
            super.update(c);
            if (boldFont == null) {
                boldFont = FontDescriptor.createFrom(c.getFont())
                        .setStyle(SWT.BOLD)
                        .createFont(c.getFont().getDevice());
            }
        }

        @Override
        public void dispose() {
            for (Color colour : colours.values()) {
                colour.dispose();
            }
            colours.clear();
            if (boldFont != null) {
                boldFont.dispose();
                boldFont = null;
            }
            super.dispose();
        }

        /**
         * A base column counts as mapped when its index lies inside headerMap and its entry is not
         * -1. A target column counts as mapped when some headerMap entry equals its index. For
         * example, with headerMap {2, -1, 0}: base 0 is mapped, base 1 is not, and base 3 is out
         * of range so it is not. Targets 0 and 2 are mapped, target 1 is not. A column with
         * neither index is unmapped.
         */
        private boolean hasMapping() {
            Integer baseIndex = previewColumnInfo.getBaseIndex();
            Integer targetIndex = previewColumnInfo.getTargetIndex();
            if (baseIndex == null || baseIndex == -1) {
                if (targetIndex == null || targetIndex == -1) {
                    return false;
                }
                for (int i = 0; i < headerMap.length; i++) {
                    if (headerMap[i] == targetIndex) {
                        return true;
                    }
                }
                return false;
            }
            if (baseIndex >= headerMap.length || headerMap[baseIndex] == -1) {
                return false;
            }
            return true;
        }

        @Override
        public Color getBackground(Object element) {
            boolean header = true;
            boolean mismatchingRow = false;
            boolean baseOnlyRow = false;
            boolean targetOnlyRow = false;
            boolean duplicateRow = false;
            if (element instanceof RowComparison) {
                RowComparison rowComparison = (RowComparison)element;
                duplicateRow = rowComparison.isDuplicate();
                header = false;
                if (rowComparison.getMismatches() != null && !rowComparison.getMismatches().isEmpty()) {
                    mismatchingRow = true;
                }
                if (rowComparison.getBaseRow() != null && rowComparison.getTargetRow() == null) {
                    baseOnlyRow = true;
                } else if (rowComparison.getBaseRow() == null && rowComparison.getTargetRow() != null) {
                    targetOnlyRow = true;
                }
            }
            Integer colourInt = CellColours.getBackground(header, previewColumnInfo.isKey(),
                    previewColumnInfo.isIgnored(), hasMapping(), mismatchingRow, baseOnlyRow, targetOnlyRow,
                    duplicateRow);
            return getColour(colourInt);
        }

        @Override
        public Color getForeground(Object element) {
            if (element instanceof RowComparison) {
                RowComparison rowComparison = (RowComparison)element;
                LinkedHashMap<Integer, Integer> mismatches = rowComparison.getMismatches();
                if (mismatches != null && !mismatches.isEmpty()) {
                    boolean mismatchingCell;
                    mismatchingCell = previewColumnInfo.getBaseIndex() != null && mismatches.containsKey(previewColumnInfo.getBaseIndex())
                            || previewColumnInfo.getTargetIndex() != null && mismatches.containsValue(previewColumnInfo.getTargetIndex());
                    if (mismatchingCell) {
                        return getColour(CellColours.CELL_MISMATCH);
                    }
                }
                if (rowComparison.isDuplicate() && previewColumnInfo.isKey()) {
                    return getColour(CellColours.DUPLICATE_KEY);
                }
            }
            return null;
        }

        @Override
        public Font getFont(Object element) {
            if (previewColumnInfo.isKey()) {
                return boldFont;
            }
            return null;
        }

        @Override
        public String getText(Object element) {
            if (element instanceof RowComparison) {
                RowComparison rowComparison = (RowComparison)element;
                List<String> row = previewColumnInfo.getBaseIndex() != null ?
                        rowComparison.getBaseRow() : rowComparison.getTargetRow();
                Integer index = previewColumnInfo.getBaseIndex() != null ?
                        previewColumnInfo.getBaseIndex() : previewColumnInfo.getTargetIndex();
                if (row == null || index == null || row.size() <= index) {
                    return null;
                }
                Object value = row.get(index);
                return value != null ? value.toString() : null;
            }
            return null;
        }
    }

    /**
     * Rebuilds the context menu from scratch on every SWT.MenuDetect, after disposing the previous
     * one. Its items therefore always reflect the config as it stands at the moment of the
     * right-click.
     */
    private class MenuListener implements Listener {
        @Override
        public void handleEvent(Event event) {
            Table table = getTable();
            Menu previousMenu = table.getMenu();
            if (previousMenu != null) {
                previousMenu.dispose();
            }
            Menu contextMenu = new Menu(table);
            table.setMenu(contextMenu);
            // MenuDetect coordinates are in display space, but getCell expects coordinates
            // relative to the table. For example, a table at (100, 200) and a click at (150, 260)
            // give the point (50, 60).
            Point tableOrigin = table.toDisplay(0, 0);
            final Point clickPoint = new Point(event.x - tableOrigin.x, event.y - tableOrigin.y);
            ViewerCell cell = getCell(clickPoint);
            if (cell == null) {
                // No cell under the click; look up the column using the first row
                try {
                    // getItem(0) throws on a table with no rows. The catch below then leaves cell
                    // null, and the freshly created menu stays empty.
                    TableItem firstRow = table.getItem(0);
                    Rectangle firstRowLocation = firstRow.getBounds();
                    // Always allow right-click, even if it doesn't select a cell
                    cell = getCell(new Point(clickPoint.x, firstRowLocation.y));
                } catch (Exception e) {
                    // We tried
                }
            }
            if (cell != null) {
                // The viewer's column index can be used on previewColumnInfo because updateColumns
                // creates one TableViewerColumn per ColumnInfo, in the same order.
                final ColumnInfo columnInfo = previewColumnInfo.get(cell.getColumnIndex());
                String columnName = columnInfo.getName();
                // Each ColumnInfo built by updateColumns has exactly one of its base or target
                // index set. The presence of a base index therefore decides the side, and
                // columnIndex is the index within that side's header.
                final boolean isBase = columnInfo.getBaseIndex() != null;
                Integer columnIndex = isBase ? columnInfo.getBaseIndex() : columnInfo.getTargetIndex();
                // A disabled title item that names the clicked column and its side, followed by a
                // separator.
                MenuItem menuLabelItem = new MenuItem(contextMenu, SWT.NONE);
                menuLabelItem.setText(String.format("%s (%s)", columnName, isBase ? "Base" : "Target"));
                menuLabelItem.setEnabled(false);
                new MenuItem(contextMenu, SWT.SEPARATOR);

                // Entries appear in this order: rename, key, ignored, report, map, substitute,
                // then tolerances. The rename, map and substitution methods return without adding
                // anything when there is no config or no preview data. Key and ignored edits ask
                // for the preview data to be recomputed; report edits do not.
                addRenameEntry(columnName, columnIndex, isBase, contextMenu);
                addSetColumnEntry("keyColumns", columnName, columnIndex, "Key", contextMenu, true);
                addSetColumnEntry("ignoredColumns", columnName, columnIndex, "Ignored", contextMenu, true);
                addSetColumnEntry("reportColumns", columnName, columnIndex, "Report", contextMenu, false);

                addMapColumnEntry(columnName, columnIndex, isBase, contextMenu);
                addSubstitutionMappingEntry(columnName, columnIndex, isBase, contextMenu);
                // An exception from either call, such as tolerance text that ColumnList cannot
                // parse, adds one disabled placeholder. Any item the first call has already added
                // stays in the menu.
                try {
                    addSetToleranceEntry(columnName, columnIndex, true, false, contextMenu);
                    addSetToleranceEntry(columnName, columnIndex, false, true, contextMenu);
                } catch (Exception e) {
                    MenuItem toleranceItem = new MenuItem(contextMenu, SWT.NONE);
                    toleranceItem.setText("Unreadable Tolerance Columns");
                    toleranceItem.setEnabled(false);
                }
            }
        }

        /**
         * Shows the index 1-based, with an extra space below 10 so one-digit and two-digit labels
         * line up. For example, index 4 with "Amount" gives "5 : Amount", and index 11 gives "12:
         * Amount".
         */
        private String formatColumnName(String columnName, int columnIndex) {
            String result = "" + (columnIndex + 1);
            if (columnIndex + 1 < 10) {
                result = result + " ";
            }
            result = result + ": " + columnName;
            return result;
        }

        /**
         * Builds the Map Column cascade. The label shows the user-defined mapping, or else the
         * automatic one. The submenu offers a remove entry, a dialog listing all columns, and one
         * quick entry for each column on the other side that the automatic map leaves unpaired.
         * Each action rewrites the whole column map string in the config.
         */
        private void addMapColumnEntry(String columnName, final Integer columnIndex,
                boolean isBase, Menu contextMenu) {
            if (comparisonConfig == null) {
                return;
            }
            final PreviewData previewData = comparisonConfig.getPreviewData();
            if (previewData == null) {
                return;
            }
            final Menu mapMenu = new Menu(contextMenu.getShell(), SWT.DROP_DOWN);
            MenuItem mapMenuEntry = new MenuItem(contextMenu, SWT.CASCADE);
            mapMenuEntry.setMenu(mapMenu);
            String menuEntry = "Map Column";
            // The holder lets the anonymous listeners below share one parsed ColumnMapExpression.
            // All of them mutate that same object and then write its text back to the config.
            final AtomicReference<ColumnMapExpression> columnMap = new AtomicReference<>();
            try {
                columnMap.set(getColumnMapExpression());
            } catch (Exception e1) {
                // A column map that fails to parse disables the entry under a distinct label, so
                // the user can tell a broken map from an absent one.
                mapMenuEntry.setText("Unreadable Column Map");
                mapMenuEntry.setEnabled(false);
                return;
            }
            final List<String> baseHeader = previewData.getBaseHeader() != null ? previewData.getBaseHeader() :
                new ArrayList<>();
            final List<String> targetHeader = previewData.getTargetHeader() != null ? previewData.getTargetHeader() :
                new ArrayList<>();
            // Candidates come from the opposite side: a base column is mapped to a target column,
            // and a target column to a base column.
            final List<String> mappableColumns = isBase ? targetHeader : baseHeader;
            // getColumnMapExpression returns null for a missing column map or a template starting
            // with "=". Such configs are shown but cannot be edited from this menu.
            if (columnMap.get() == null || mappableColumns == null || mappableColumns.isEmpty()) {
                mapMenuEntry.setText(menuEntry);
                mapMenuEntry.setEnabled(false);
                return;
            }
            final MappingEntry userDefinedMapping = isBase ?
                    columnMap.get().getMappingByBase(columnIndex, columnName) :
                    columnMap.get().getMappingByTarget(columnIndex, columnName);
            // The base-to-target index array that ColumnMapper produces with an empty expression.
            // It is used only to label the entry and to filter the quick list; it is never written
            // to the config.
            final int[] automaticColumnMap = getColumnMap(baseHeader, targetHeader, "");

            // A user-defined mapping takes priority in the label. The automatic mapping is shown
            // only when no user-defined mapping exists.
            if (userDefinedMapping != null) {
                menuEntry += String.format(" (mapped to %s)", userDefinedMapping.toString());
            } else {
                MappingEntry autoMapping = getColumnMapping(columnIndex, isBase, baseHeader, targetHeader,
                        automaticColumnMap);
                if (autoMapping != null) {
                    menuEntry += String.format(" (automapped to %s)", autoMapping.toString());
                }
            }
            mapMenuEntry.setText(menuEntry);

            // Add option to remove all mappings for this column
            if (userDefinedMapping != null) {
                MenuItem removeMappingEntry = new MenuItem(mapMenu, SWT.NONE);
                removeMappingEntry.setText(String.format("Remove Mapping: %s", userDefinedMapping.toString()));
                removeMappingEntry.addListener(SWT.Selection, new Listener() {
                    @Override
                    public void handleEvent(Event event) {
                        // Drops every stored mapping for this column, matched by index and name,
                        // then writes the serialised map back. updateTable redraws later on the
                        // display thread.
                        columnMap.get().removeMappingsForColumn(columnIndex, columnName, isBase);
                        comparisonConfig.setColumnMap(columnMap.get().toString());
                        comparisonConfigSource.comparisonConfigModified(true);
                        updateTable();
                    }
                });
            }

            MenuItem allColumnsEntry = new MenuItem(mapMenu, SWT.NONE);
            allColumnsEntry.setText("See All Columns");
            new MenuItem(mapMenu, SWT.SEPARATOR);

            // Each candidate is looked up with !isBase because it sits on the opposite side.
            // Candidates already paired by the automatic map are left out; user-defined mappings
            // are not consulted here.
            for (int i = 0; i < mappableColumns.size(); i++) {
                final int mappableColumnIndex = i;
                final String mappableColumnName = mappableColumns.get(mappableColumnIndex);
                boolean hasMapping = getColumnMapping(mappableColumnIndex, !isBase, baseHeader, targetHeader,
                        automaticColumnMap) != null;
                if (!hasMapping) {
                    MenuItem columnEntry = new MenuItem(mapMenu, SWT.NONE);
                    columnEntry.setText(formatColumnName(mappableColumns.get(mappableColumnIndex),
                            mappableColumnIndex));
                    columnEntry.addListener(SWT.Selection, new Listener() {
                        @Override
                        public void handleEvent(Event event) {
                            // The indices are swapped so that MappingEntry always receives the
                            // base first and the target second. For example, right-clicking target
                            // column 2 and choosing base column 0 gives base 0, target 2.
                            Integer baseIndex = isBase ? columnIndex : mappableColumnIndex;
                            Integer targetIndex = isBase ? mappableColumnIndex : columnIndex;
                            MappingEntry newColumnMapping = newColumnMapping(baseIndex, targetIndex, baseHeader,
                                    targetHeader);
                            // Clear existing mappings for both columns before adding the new one
                            columnMap.get().removeMappingsForColumn(columnIndex, columnName, isBase);
                            columnMap.get().removeMappingsForColumn(mappableColumnIndex, mappableColumnName, !isBase);
                            // It is added only after both columns have been cleared, so the new
                            // entry replaces, rather than joins, any mappings either column had.
                            columnMap.get().addMapping(newColumnMapping);
                            comparisonConfig.setColumnMap(columnMap.get().toString());
                            comparisonConfigSource.comparisonConfigModified(true);
                            updateTable();
                        }
                    });
                }
            }

            allColumnsEntry.addListener(SWT.Selection, new Listener() {

                @Override
                public void handleEvent(Event event) {
                    // Unlike the quick list, this dialog lists every column on the other side,
                    // including those that already have a mapping. Any mappings on the chosen
                    // column are cleared below.
                    final ListDialog dialog = new ListDialog(Display.getDefault().getActiveShell());
                    dialog.setAddCancelButton(true);
                    dialog.setContentProvider(new ArrayContentProvider());
                    dialog.setLabelProvider(new LabelProvider() {
                        @Override
                        public String getText(Object element) {
                            ColumnInfo column = (ColumnInfo)element;
                            // Each option carries its index on its own side: when the clicked
                            // column is a base column the options are target columns, so their
                            // target index is the one shown.
                            int index = isBase ? column.getTargetIndex() : column.getBaseIndex();
                            return formatColumnName(column.getName(), index);
                        }
                    });
                    List<ColumnInfo> mappingOptions = new ArrayList<>();
                    for (int i = 0; i < mappableColumns.size(); i++) {
                        // The ColumnInfo here only carries a name and an index for the dialog. It
                        // is built with the index on the candidate's side and with the key and
                        // ignored flags false.
                        mappingOptions.add(new ColumnInfo(mappableColumns.get(i), isBase ? null : i, isBase ? i : null,
                                false, false));
                    }
                    dialog.setInput(mappingOptions.toArray());
                    String selectionType = isBase ? "target" : "base";
                    String selectionTitle = String.format("Select %s column", selectionType);
                    String selectionMessage = String.format("Select %s column to map column '%s' (index %d) to:",
                            selectionType, columnName, (columnIndex + 1));
                    dialog.setTitle(selectionTitle);
                    dialog.setMessage(selectionMessage);
                    if (dialog.open() != ListDialog.OK) {
                        return;
                    }
                    // An OK with nothing selected gives an empty result, which is treated the same
                    // as a cancel.
                    ColumnInfo chosenColumn = (ColumnInfo)(dialog.getResult().length > 0 ?
                        dialog.getResult()[0] : null);
                    if (chosenColumn == null) {
                        return;
                    }
                    String chosenColumnName = chosenColumn.getName();
                    Integer chosenColumnIndex = isBase ? chosenColumn.getTargetIndex() : chosenColumn.getBaseIndex();

                    // Iterates over a copy so that removeMapping does not disturb the loop. Any
                    // entry that already uses the chosen column, matched by index or by
                    // case-insensitive name, is dropped.
                    for (MappingEntry entry : new ArrayList<>(columnMap.get().getMappings())) {
                        Integer entryIndex = isBase ? entry.getTargetIndex() : entry.getBaseIndex();
                        String entryName = isBase ? entry.getTargetName() : entry.getBaseName();
                        if ((entryIndex != null && entryIndex == chosenColumnIndex) ||
                                chosenColumnName.equalsIgnoreCase(entryName)) {
                            columnMap.get().removeMapping(entry);
                        }
                    }

                    Integer baseIndex = isBase ? columnIndex : chosenColumnIndex;
                    Integer targetIndex = isBase ? chosenColumnIndex : columnIndex;
                    MappingEntry newColumnMapping = newColumnMapping(baseIndex, targetIndex, baseHeader, targetHeader);
                    // newColumnMapping returns null when either index is null. In that case
                    // nothing is written and the config source is not notified.
                    if (newColumnMapping != null) {
                        columnMap.get().removeMappingsForColumn(columnIndex, columnName, isBase);
                        columnMap.get().removeMappingsForColumn(chosenColumnIndex, chosenColumnName, !isBase);
                        columnMap.get().addMapping(newColumnMapping);
                        comparisonConfig.setColumnMap(columnMap.get().toString());
                        comparisonConfigSource.comparisonConfigModified(true);
                        updateTable();
                    }
                }
            });
        }

        /**
         * Builds the Substitute Column cascade. Substitutions are stored per side, in the table
         * handle of the clicked column's data source. The submenu offers a remove entry and one
         * entry per Map-typed variable of the reconciliation.
         */
        private void addSubstitutionMappingEntry(String columnName, final Integer columnIndex,
                boolean isBase, Menu contextMenu) {
            if (comparisonConfig == null) {
                return;
            }
            final PreviewData previewData = comparisonConfig.getPreviewData();
            if (previewData == null) {
                return;
            }
            final Menu substitutionMapMenu = new Menu(contextMenu.getShell(), SWT.DROP_DOWN);
            MenuItem substitutionMapMenuEntry = new MenuItem(contextMenu, SWT.CASCADE);
            substitutionMapMenuEntry.setMenu(substitutionMapMenu);
            String menuEntry = "Substitute Column";
            final AtomicReference<SubstitutionExpression> substitutionMappings = new AtomicReference<>();
            try {
                // Parse errors from the substitution text disable the entry under a distinct
                // label, as is done for the column map.
                substitutionMappings.set(getSubstitutionMapExpression(isBase));
            } catch (Exception e1) {
                substitutionMapMenuEntry.setText("Unreadable Substitutions");
                substitutionMapMenuEntry.setEnabled(false);
                return;
            }
            // Only the clicked side's header is needed, since substitutions are kept separately
            // for base and target.
            final List<String> header = isBase ? previewData.getBaseHeader() : previewData.getTargetHeader();
            // The expression is null when there is no table handle, no substitution text, or only
            // a template starting with "=". In each of these cases the entry is shown disabled.
            if (substitutionMappings.get() == null || header == null || header.isEmpty()) {
                substitutionMapMenuEntry.setText(menuEntry);
                substitutionMapMenuEntry.setEnabled(false);
                return;
            }
            // Looks up the current substitution for this column by index and name. The result
            // decides both the label suffix and whether a remove entry is offered.
            final MappingEntry existingEntry = substitutionMappings.get().getMappingByColumn(columnIndex, columnName);

            if (existingEntry != null) {
                menuEntry += String.format(" (substituted with %s)", existingEntry.toString());
            }
            substitutionMapMenuEntry.setText(menuEntry);

            // Add option to remove all mappings for this column
            if (existingEntry != null) {
                MenuItem removeMappingEntry = new MenuItem(substitutionMapMenu, SWT.NONE);
                removeMappingEntry.setText(String.format("Remove Substitution: %s", existingEntry.toString()));
                removeMappingEntry.addListener(SWT.Selection, new Listener() {
                    @Override
                    public void handleEvent(Event event) {
                        substitutionMappings.get().removeMappingsByColumn(columnIndex, columnName);
                        setSubstitutionMapExpression(substitutionMappings.get(), isBase);
                        comparisonConfigSource.comparisonConfigModified(true);
                        updateTable();
                    }
                });
            }

            // Add option for each Map variable
            List<String> mapNames = new ArrayList<>();
            // Only variables whose declared type is assignable to Map are offered as substitution
            // maps.
            for (VariableDefinition<?> variableDefinition : reconciliation.getVariableDefinitions()) {
                if (Map.class.isAssignableFrom(variableDefinition.getType())) {
                    String mapName = variableDefinition.getName();

                    // Don't add template expressions that might or might not be maps
                    if (mapName != null && !mapName.isEmpty() && !mapName.startsWith("=")) {
                        mapNames.add(mapName);
                    }
                }
            }
            // A separator is added only when both a remove entry and at least one map entry are
            // present.
            if (!mapNames.isEmpty() && existingEntry != null) {
                new MenuItem(substitutionMapMenu, SWT.SEPARATOR);
            }

            for (final String mapName : mapNames) {
                MenuItem substitutionEntry = new MenuItem(substitutionMapMenu, SWT.NONE);
                substitutionEntry.setText(mapName);
                substitutionEntry.addListener(SWT.Selection, new Listener() {
                    @Override
                    public void handleEvent(Event event) {
                        // The column is recorded by name when that name is unique in the header,
                        // otherwise by index. Any existing substitution for the column is then
                        // replaced.
                        MappingEntry newColumnMapping = newSubstitutionMapping(columnIndex, header, mapName);
                        // Replace any existing substitution for this column
                        SubstitutionExpression expression = substitutionMappings.get();

                        expression.removeMappingsByColumn(columnIndex, columnName);
                        expression.addMapping(newColumnMapping);
                        setSubstitutionMapExpression(expression, isBase);
                        comparisonConfigSource.comparisonConfigModified(true);
                        updateTable();
                    }
                });
            }
        }

        /**
         * Builds the Rename Column entry. Renames are kept in the table handle's rename string and
         * keyed by the column's original, pre-rename name, or by its index when that name repeats.
         * Nothing is added when the config, preview data, original header or table handle is
         * missing, or the index is out of range. The entry is disabled when the rename text is
         * null or a template.
         */
        private void addRenameEntry(final String currentName, final Integer columnIndex,
                final boolean isBase, Menu contextMenu) {
            if (comparisonConfig == null) {
                return;
            }
            final PreviewData previewData = comparisonConfig.getPreviewData();
            if (previewData == null) {
                return;
            }
            final List<String> originalHeader = isBase ? previewData.getOriginalBaseHeader() :
                previewData.getOriginalTargetHeader();
            if (originalHeader == null) {
                return;
            }
            // The original name comes from the un-renamed header at the same index. Existing
            // renames are matched against it rather than against the name currently displayed.
            final String originalName = columnIndex != null && columnIndex < originalHeader.size() && columnIndex >= 0 ?
                    originalHeader.get(columnIndex) : null;
            if (originalName == null) {
                return;
            }
            final TableHandle tableHandle = getTableHandle(isBase);
            if (tableHandle == null) {
                return;
            }
            MenuItem renameItem = new MenuItem(contextMenu, SWT.NONE);
            renameItem.setText("Rename Column");
            String columnRenames = tableHandle.getColumnRenames();
            if (columnRenames == null || columnRenames.startsWith("=")) {
                renameItem.setEnabled(false);
                return;
            }
            try {
                // Parsed once, when the menu is built. The listener edits this same list and
                // serialises it back. A parse failure ends in the catch below.
                final ColumnList columnRenameList = new ColumnList(columnRenames, ColumnList.RENAMES | ColumnList.NEW_NAME_REQUIRED | ColumnList.INDEXES);

                renameItem.addListener(SWT.Selection, new Listener() {
                    @Override
                    public void handleEvent(Event event) {
                        String title = String.format("Rename Column '%s'", currentName);
                        String message = "Enter new name";
                        final InputDialog dialog = new InputDialog(Display.getDefault().getActiveShell(), title,
                            message, currentName,
                            new IInputValidator() {
                                @Override
                                public String isValid(String newText) {
                                    // Accepts any text that lacks at least one of the two quote
                                    // characters. For example, O'Brien passes, but text containing
                                    // both ' and " is rejected.
                                    if (!newText.contains("'") || !newText.contains("\"")) {
                                        return null;
                                    }
                                    return "Name can't contain both sigle and double quotes.";
                                }
                            });
                        if (dialog.open() != InputDialog.OK) {
                            return;
                        }
                        try {
                            String newName = dialog.getValue().trim();
                            // Search through for column/index already in rename list
                            for (Entry entry : new ArrayList<>(columnRenameList.entries())) {
                                if (originalName.equalsIgnoreCase(entry.getName()) ||
                                        entry.getIndex() == columnIndex) {
                                    columnRenameList.removeColumn(entry);
                                }
                            }
                            // A blank name, or one equal to the original, only clears the rename,
                            // so the column goes back to its original name.
                            if (!newName.isEmpty() && !newName.equals(originalName)) {
                                // A unique name is stored by name with index -1; a repeated name
                                // is stored by index with no name. For example, with header [Id,
                                // Amount, Amount], renaming column 2 stores index 2.
                                boolean columnNameIsUnique = columnNameIsUnique(originalName, originalHeader);
                                columnRenameList.addColumn(columnNameIsUnique ? originalName : null,
                                        newName, null, ParameterMetaData.parameterModeIn, columnNameIsUnique ? -1 : columnIndex, null, null);
                            }
                            // Writes the rename list back and notifies the source. This path does
                            // not call updateTable itself.
                            tableHandle.setColumnRenames(columnRenameList.toString());
                            comparisonConfigSource.comparisonConfigModified(true);
                        } catch (Exception e) {
                            PreviewTableView.LOG.error(e.getLocalizedMessage(), e);
                        }
                    }
                });
                renameItem.setEnabled(true);
            } catch (Exception e) {
                renameItem.setText("Unreadable Column Renames");
                renameItem.setEnabled(false);
            }
        }

        /**
         * Called twice, once with each flag set, and the label follows the set flag. It collects
         * this column's tolerance entries, matched by case-insensitive name or by index, that
         * already carry the chosen kind of tolerance. The dialog is pre-filled with the last
         * matching value, or 0.0 when there is none.
         */
        private void addSetToleranceEntry(String columnName, final Integer columnIndex,
                final boolean absoluteTolerance, final boolean percentTolerance, Menu contextMenu) {
            final AtomicReference<String> toleranceLabel = new AtomicReference<>();
            if (absoluteTolerance) {
                toleranceLabel.set("Absolute");
            }
            if (percentTolerance) {
                toleranceLabel.set("Percent");
            }
            String itemText = String.format("Set %s Tolerance", toleranceLabel.get());
            // With no config the text is empty, so the list starts empty. The item still appears,
            // but its listener only writes back when both the config and the source exist.
            String toleranceText = comparisonConfig != null ? comparisonConfig.getTolerances() : "";
            if (toleranceText.startsWith("=")) {
                // Template expression in string: show a disabled entry
                MenuItem menuItem = new MenuItem(contextMenu, SWT.NONE);
                menuItem.setText(itemText);
                menuItem.setEnabled(false);
                return;
            }

            // There is no catch here, so a parse failure propagates to MenuListener, which
            // replaces the item with a disabled placeholder.
            final ColumnList columnList = new ColumnList(toleranceText, ColumnList.INDEXES | ColumnList.TOLERANCES);
            final List<ColumnList.Entry> currentEntries = new ArrayList<>();
            // The holder keeps the value from the last matching entry, and that value seeds the
            // dialog. It stays 0.0 when no entry matches.
            final AtomicReference<Double> currentValue = new AtomicReference<>(0.0);
            for (Entry entry : columnList.entries()) {
                if ((columnName.equalsIgnoreCase(entry.getName()) ||
                        (columnIndex != null && columnIndex == entry.getIndex())) &&
                        ((absoluteTolerance && entry.getAbsoluteTolerance() != null) ||
                        (percentTolerance && entry.getPercentTolerance() != null))) {
                    currentEntries.add(entry);
                    if (absoluteTolerance) {
                        currentValue.set(entry.getAbsoluteTolerance());
                    }
                    if (percentTolerance) {
                        currentValue.set(entry.getPercentTolerance());
                    }
                }
            }

            MenuItem menuItem = new MenuItem(contextMenu, SWT.NONE);
            menuItem.setText(itemText);
            menuItem.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    String title = String.format("%s Tolerance", toleranceLabel.get());
                    String message = String.format("Enter %s Tolerance", toleranceLabel.get());
                    final InputDialog dialog = new InputDialog(Display.getDefault().getActiveShell(), title,
                        message, currentValue.get().toString(),
                        new IInputValidator() {
                            @Override
                            public String isValid(String newText) {
                                // The absolute pattern accepts plain decimals such as "5", "5.",
                                // ".5" and "0.25". The percent pattern also allows a trailing "%",
                                // such as "2.5%". Blank input is accepted and means zero.
                                String regex = "";
                                if (absoluteTolerance) {
                                    regex = "(\\d+\\.?\\d*|\\d*\\.?\\d+)";
                                }
                                if (percentTolerance) {
                                    regex = "(\\d+\\.?\\d*|\\d*\\.?\\d+)(\\%?)";
                                }
                                String trimmedText = newText.trim();
                                if (!trimmedText.isEmpty() &&
                                        !trimmedText.matches(regex)) {
                                    return "Tolerance must be a number.";
                                }
                                return null;
                            }
                        });
                    if (dialog.open() != InputDialog.OK) {
                        return;
                    }
                    try {
                        // The "%" is stripped, so "2.5%" is stored as 2.5. Blank input becomes 0,
                        // which clears the tolerance.
                        String textValue = dialog.getValue().trim().replaceAll("%", "");
                        double newValue = textValue.isEmpty() ? 0d : Double.valueOf(textValue);
                        ColumnList.Entry entry = null;
                        // With no entry and a non-zero value, a new entry is added by name.
                        // Otherwise every entry but the last is removed, and the last is kept for
                        // updating when the value is non-zero and removed when it is zero. For
                        // example, with two entries and a new value of 3, the first is removed and
                        // the second is set to 3. With a value of 0, both are removed. With no
                        // entry and 0, nothing changes.
                        if (currentEntries.isEmpty() &&  newValue != 0d) {
                            entry = columnList.addColumn(columnName);
                        } else {
                            for (int i = 0; i < currentEntries.size(); i++) {
                                if (i == currentEntries.size() - 1 && newValue != 0d) {
                                    // Update tolerance on last entry found for updating
                                    entry = currentEntries.get(i);
                                } else {
                                    // Remove any old entries if multiple found
                                    columnList.removeColumn(currentEntries.get(i));
                                }
                            }
                        }
                        if (entry != null) {
                            if (absoluteTolerance) {
                                entry.setAbsoluteTolerance(newValue);
                            }
                            if (percentTolerance) {
                                entry.setPercentTolerance(newValue);
                            }
                        }
                        // The whole tolerance list is serialised back into the config, and the
                        // source is told the preview must be recomputed.
                        if (comparisonConfig != null && comparisonConfigSource != null) {
                            comparisonConfig.setTolerances(columnList.toString());
                            comparisonConfigSource.comparisonConfigModified(true);
                        }
                    } catch (Exception e) {
                        PreviewTableView.LOG.error(e.getLocalizedMessage(), e);
                    }
                }
            });
        }

        /**
         * Toggles this column's membership in a ColumnList setting that is read and written
         * through EditorSettings under settingName. The label says Add or Remove, depending on
         * whether the column is already in the list by name or by index.
         */
        private void addSetColumnEntry(final String settingName, final String columnName, final Integer columnIndex,
                String setName, Menu contextMenu, final boolean affectsPreviewData) {
            final MenuItem menuItem = new MenuItem(contextMenu, SWT.NONE);
            Object currentValue = EditorSettings.getSettingValue(comparisonConfig, settingName);
            // A setting with no value is treated as an empty list, so the entry offers Add.
            if (currentValue == null) {
                currentValue = "";
            }
            if (comparisonConfig == null || currentValue.toString().startsWith("=")) {
                // No config or template expression in string: show a disabled entry
                menuItem.setText(String.format("Set %s Column", setName));
                menuItem.setEnabled(false);
                return;
            }
            try {
                final ColumnList columnList = new ColumnList(currentValue.toString(), ColumnList.INDEXES);
                // Membership is captured when the menu is built. The listener acts on that
                // snapshot rather than checking again.
                final boolean inList = listContainsColumn(columnList, columnName, columnIndex);
                menuItem.setText(inList ? String.format("Remove %s Column", setName) :
                    String.format("Add %s Column", setName));
                menuItem.addListener(SWT.Selection, new Listener() {
                    @Override
                    public void handleEvent(Event event) {
                        if (inList) {
                            removeColumnFromList(columnList, columnName, columnIndex);
                        } else {
                            // A new member is added by name only; removal clears both the name and
                            // the index forms.
                            columnList.addColumn(columnName);
                        }
                        if (comparisonConfig != null && comparisonConfigSource != null) {
                            EditorSettings.setSettingValue(comparisonConfig, settingName, columnList.toString());
                            comparisonConfigSource.comparisonConfigModified(affectsPreviewData);
                        }
                    }
                });
            } catch (Exception e1) {
                menuItem.setText(String.format("Unreadable %s Columns", setName));
                menuItem.setEnabled(false);
            }
        }

        /**
         * True when the list holds the column under its name or its index. A null name or index
         * simply skips that check.
         */
        private boolean listContainsColumn(ColumnList list, String columnName, Integer columnIndex) {
            if (columnName != null && list.containsColumn(columnName)) {
                return true;
            }
            if (columnIndex != null && list.containsColumn(columnIndex.intValue())) {
                return true;
            }
            return false;
        }

        /**
         * Removes both forms so that an entry stored either by name or by index is cleared.
         */
        private void removeColumnFromList(ColumnList list, String columnName, Integer columnIndex) {
            if (columnName != null) {
                list.removeColumn(columnName);
            }
            if (columnIndex != null) {
                list.removeColumn(columnIndex.intValue());
            }
        }
    }

    /**
     * Matched case-insensitively as a substring against every cell on either side of a row. An
     * empty text hides no rows.
     */
    private String filterText = "";
    /**
     * Parallel to viewerColumns and to the table's column order: position i in each describes the
     * same column. updateColumns replaces it as a whole.
     */
    private List<ColumnInfo> previewColumnInfo = new ArrayList<>();
    private List<TableViewerColumn> viewerColumns = new ArrayList<>();
    /**
     * A single listener shared by every column. Each column created in updateColumns attaches it.
     */
    private final Listener sortListener;
    /**
     * The source, config and reconciliation are captured together in setComparisonSource. The menu
     * actions read and write these snapshots.
     */
    private IComparisonConfigSource comparisonConfigSource;
    private ComparisonConfig comparisonConfig;
    private Reconciliation reconciliation;
    /**
     * Column visibility flags. Changing them goes through updateTable and rebuilds the columns.
     */
    private boolean showMappedColumns = true;
    private boolean showUnmappedColumns = true;

    /**
     * Row category flags. The content provider reads them, so changing them only needs a refresh.
     */
    private boolean showMatches = true;
    private boolean showMismatches = true;
    private boolean showBaseOnly = true;
    private boolean showTargetOnly = true;
    private boolean showDuplicates = true;

    /**
     * Adapts a RowComparison to an IPropertySource that covers every selected row of the last
     * active viewer. It does so only when the object is part of that selection, and returns null
     * otherwise.
     */
    public static class PreviewSelectionAdapterFactory implements IAdapterFactory {

        @Override
        public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
           if (adapterType == IPropertySource.class && adaptableObject instanceof RowComparison) {
               List<RowComparison> comparisons = null;
               try {
                   // Any exception here, such as the static viewer still being null, leaves
                   // comparisons null, so no adapter is returned.
                   IStructuredSelection selection = (IStructuredSelection)lastActivePreviewTableViewer.getSelection();
                   comparisons = selection.toList();
               } catch (Exception e) {
                   // Fail silently
               }
               if (comparisons != null && comparisons.contains(adaptableObject)) {
                   return adapterType.cast(PreviewDataPropertySource.fromRowComparisons(comparisons));
               }
           }
           return null;
        }

        @Override
        public Class<?>[] getAdapterList() {
            return new Class[] { IPropertySource.class };
        }
    }

    /**
     * Creates a multi-select table with full-row selection, then installs the filtering content
     * provider, the sort listener, the menu listener and focus tracking. Columns only appear once
     * setComparisonSource triggers updateColumns.
     */
    public PreviewTableViewer(Composite parent) {
        super(parent, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        final Table table = getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        setContentProvider(new ArrayContentProvider() {
            // A missing side (a null row) never matches, so a one-sided row is judged only by the
            // side it has.
            private boolean rowMatchesFilter(List<String> row) {
                if (row == null) {
                    return false;
                }
                for (String s : row) {
                    if (s != null && s.toLowerCase().contains(filterText.toLowerCase())) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public Object[] getElements(Object inputElement) {
                if (!(inputElement instanceof List<?>)) {
                    return new Object[0];
                }
                if (viewerColumns == null || viewerColumns.isEmpty()) {
                    return new Object[0];
                }
                @SuppressWarnings("unchecked")
                List<RowComparison> source = (List<RowComparison>)inputElement;
                List<RowComparison> breakFilteredRows = new ArrayList<>();
                for (RowComparison rowComparison : source) {
                    if (!showMatches && rowComparison.isMatch() ||
                            !showMismatches && rowComparison.isMismatch() ||
                            !showBaseOnly && rowComparison.isBaseOnly() ||
                            !showTargetOnly && rowComparison.isTargetOnly() ||
                            !showDuplicates && rowComparison.isDuplicate()) {
                        continue;
                    }
                    breakFilteredRows.add(rowComparison);
                }
                if (filterText == null || filterText.isEmpty()) {
                    return breakFilteredRows.toArray();
                }
                List<RowComparison> result = new ArrayList<>();
                for (RowComparison rowComparison : breakFilteredRows) {
                    if (rowMatchesFilter(rowComparison.getBaseRow()) ||
                            rowMatchesFilter(rowComparison.getTargetRow())) {
                        result.add(rowComparison);
                    }
                }
                return result.toArray();
            }
        });

        // Clicking a new column sorts it ascending. Repeated clicks on the same column go up, then
        // down, then none. NONE clears the sort column, so the next click starts again at
        // ascending.
        sortListener = new Listener() {
            @Override
            public void handleEvent(Event e) {
                TableColumn column = (TableColumn)e.widget;
                int sortDirection = SWT.UP;
                if (table.getSortColumn() == column) {
                    if (table.getSortDirection() == SWT.UP) {
                        sortDirection = SWT.DOWN;
                    }
                    if (table.getSortDirection() == SWT.DOWN) {
                        sortDirection = SWT.NONE;
                    }
                }
                sortTableInput(sortDirection, column);
                refresh();
            }
        };

        // Columns added later by updateColumns attach the sort listener themselves.
        for (TableColumn column : table.getColumns()) {
            column.addListener(SWT.Selection, sortListener);
        }

        table.addListener(SWT.MenuDetect, new MenuListener());

        // The newest viewer counts as active until another viewer's table gains focus.
        lastActivePreviewTableViewer = this;
        table.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
            }
            @Override
            public void focusGained(FocusEvent e) {
                lastActivePreviewTableViewer = PreviewTableViewer.this;
            }
        });
    }

    public ComparisonConfig getComparisonConfig() {
    	return comparisonConfig;
    }

    /**
     * Only reruns the content provider's filtering; the columns stay as they are.
     */
    public void setFilterText(String filterText) {
        this.filterText = filterText;
        refresh();
    }

    /**
     * Visibility changes rebuild the columns through updateTable, unlike the row filters, which
     * only refresh.
     */
    public void setShowMappedColumns(boolean showMappedColumns) {
        this.showMappedColumns = showMappedColumns;
        updateTable();
    }

    public void setShowUnmappedColumns(boolean showUnmappedColumns) {
        this.showUnmappedColumns = showUnmappedColumns;
        updateTable();
    }

    public void setShowMatches(boolean showMatches) {
        this.showMatches = showMatches;
        refresh();
    }

    public void setShowMismatches(boolean showMismatches) {
        this.showMismatches = showMismatches;
        refresh();
    }

    public void setShowBaseOnly(boolean showBaseOnly) {
        this.showBaseOnly = showBaseOnly;
        refresh();
    }

    public void setShowTargetOnly(boolean showTargetOnly) {
        this.showTargetOnly = showTargetOnly;
        refresh();
    }

    public void setShowDuplicates(boolean showDuplicates) {
        this.showDuplicates = showDuplicates;
        refresh();
    }

    /**
     * Builds the column list: each mapped base column is followed by its target, then come the
     * unmapped base columns, then the unmapped target columns. For example, with base [Id, Name,
     * Amt], target [ID, Total] and headerMap {0, -1, 1}, the order is Id (B), ID (T), Amt (B),
     * Total (T), Name (B). The visibility flags then remove columns. Widgets are recreated only
     * when the layout changes.
     */
    private void updateColumns() {
        Table table = getTable();
        PreviewData previewData = comparisonConfig != null ? comparisonConfig.getPreviewData() : null;
        // Without preview data, every table column and the column info are cleared.
        if (previewData == null) {
            table.setRedraw(false);
            while (table.getColumnCount() > 0) {
                table.getColumn(0).dispose();
            }
            table.setRedraw(true);
            previewColumnInfo.clear();
            return;
        }

        List<String> baseHeader = previewData.getBaseHeader() != null ? previewData.getBaseHeader() :
            new ArrayList<String>();
        List<String> targetHeader = previewData.getTargetHeader() != null ? previewData.getTargetHeader() :
            new ArrayList<String>();

        // The preview's headerMap decides the layout and the mapping colours. The show/hide
        // filtering below uses a separate map derived from the config's column map.
        int[] headerMap = previewData.getHeaderMap() != null ? previewData.getHeaderMap() : new int[0];
        ArrayList<ColumnInfo> newColumnInfo = new ArrayList<>();

        // Start with mapped columns
        LinkedHashSet<Integer> unusedBaseColumns = new LinkedHashSet<>();
        for (int i = 0; i < baseHeader.size(); i++) {
            unusedBaseColumns.add(i);
        }
        LinkedHashSet<Integer> unusedTargetColumns = new LinkedHashSet<>();
        for (int i = 0; i < targetHeader.size(); i++) {
            unusedTargetColumns.add(i);
        }
        for (int baseColumnIndex = 0; baseColumnIndex < baseHeader.size(); baseColumnIndex++) {
            String baseColumn = baseHeader.get(baseColumnIndex);
            boolean key = listContainsIndex(previewData.getBaseKeyIndices(), baseColumnIndex);
            boolean ignored = listContainsIndex(previewData.getBaseIgnoredIndicies(), baseColumnIndex);
            // Mapped and unmapped columns get filled separately
            int targetColumnIndex = baseColumnIndex < headerMap.length ? headerMap[baseColumnIndex] : -1;
            // A target index past the end of the target header is treated like -1, so that base
            // column is added later as unmapped.
            if (targetColumnIndex == -1 || targetHeader.size() <= targetColumnIndex) {
                continue;
            }
            unusedBaseColumns.remove(baseColumnIndex);
            // Base column
            newColumnInfo.add(new ColumnInfo(baseColumn, baseColumnIndex, null, key, ignored));
            // Target column
            String targetColumn = targetHeader.get(targetColumnIndex);
            key = listContainsIndex(previewData.getTargetKeyIndices(), targetColumnIndex);
            ignored = listContainsIndex(previewData.getTargetIgnoredIndices(), targetColumnIndex);
            newColumnInfo.add(new ColumnInfo(targetColumn, null, targetColumnIndex, key, ignored));
            unusedTargetColumns.remove(targetColumnIndex);
        }
        // Add remaining unmapped columns
        for (Integer baseColumnIndex : unusedBaseColumns) {
            String baseColumn = baseHeader.get(baseColumnIndex);
            boolean key = listContainsIndex(previewData.getBaseKeyIndices(), baseColumnIndex);
            boolean ignored = listContainsIndex(previewData.getBaseIgnoredIndicies(), baseColumnIndex);
            newColumnInfo.add(new ColumnInfo(baseColumn, baseColumnIndex, null, key, ignored));
        }
        for (Integer targetColumnIndex : unusedTargetColumns) {
            String targetColumn = targetHeader.get(targetColumnIndex);
            boolean key = listContainsIndex(previewData.getTargetKeyIndices(), targetColumnIndex);
            boolean ignored = listContainsIndex(previewData.getTargetIgnoredIndices(), targetColumnIndex);
            newColumnInfo.add(new ColumnInfo(targetColumn, null, targetColumnIndex, key, ignored));
        }

        // Filter out columns depending on selected options
        String columnMapExpression = comparisonConfig.getColumnMap();
        // Don't bother connecting a static map if it's not fully resolvable here
        if (columnMapExpression == null || columnMapExpression.startsWith("=")) {
            columnMapExpression = "";
        }
        // Combines the config's current column map expression with the headers through
        // ColumnMapper. A template expression is treated as an empty one.
        int[] derivedHeaderMap = getColumnMap(baseHeader, targetHeader, columnMapExpression);
        for (Iterator<ColumnInfo> newColumnIterator = newColumnInfo.iterator(); newColumnIterator.hasNext(); ) {
            ColumnInfo column = newColumnIterator.next();
            boolean isBase = column.getBaseIndex() != null;
            int columnIndex = isBase ? column.getBaseIndex() : column.getTargetIndex();
            MappingEntry mapping = getColumnMapping(columnIndex, isBase, baseHeader, targetHeader, derivedHeaderMap);
            if (!showMappedColumns && mapping != null) {
                newColumnIterator.remove();
            } else if (!showUnmappedColumns && mapping == null) {
                newColumnIterator.remove();
            }
        }

        // The widgets are rebuilt only when the count, the names (compared case-insensitively) or
        // the indices change. Column widths and sort listeners survive refreshes that keep the
        // same layout.
        boolean newColumnNamesMatch = previewColumnInfo.size() == newColumnInfo.size();
        for (int i = 0; newColumnNamesMatch && i < previewColumnInfo.size(); i++) {
            ColumnInfo oldInfo = previewColumnInfo.get(i);
            ColumnInfo newInfo = newColumnInfo.get(i);
            if (!oldInfo.getName().equalsIgnoreCase(newInfo.getName()) ||
                    !Objects.equals(oldInfo.getBaseIndex(), newInfo.getBaseIndex()) ||
                    !Objects.equals(oldInfo.getTargetIndex(), newInfo.getTargetIndex())) {
                newColumnNamesMatch = false;
            }
        }
        table.setRedraw(false);
        if (!newColumnNamesMatch) {
            // All old columns are disposed. New ones get fresh label providers and the sort
            // listener, and are packed to fit their contents.
            while (table.getColumnCount() > 0) {
                table.getColumn(0).dispose();
            }
            viewerColumns.clear();
            for (ColumnInfo columnInfo : newColumnInfo) {
                TableViewerColumn column = new TableViewerColumn(this, SWT.NONE);
                viewerColumns.add(column);
                String columnSuffix =
                        columnInfo.getBaseIndex() != null ? PreviewTableViewer.BASE_COLUMN_SUFFIX :
                            PreviewTableViewer.TARGET_COLUMN_SUFFIX;
                column.getColumn().setText(columnInfo.getName() + columnSuffix);
                column.setLabelProvider(new PreviewTableLabelProvider(columnInfo, headerMap));
                column.getColumn().addListener(SWT.Selection, sortListener);
            }
            for (TableColumn column : table.getColumns()) {
                column.pack();
            }
        }
        // Whenever the new list is not equal to the old one, every column gets a fresh label
        // provider, so that changed key or ignored flags and the current headerMap reach the
        // colours and fonts.
        if (!newColumnInfo.equals(previewColumnInfo)) {
            for (int i = 0; i < newColumnInfo.size(); i++) {
                viewerColumns.get(i).setLabelProvider(new PreviewTableLabelProvider(newColumnInfo.get(i),
                        headerMap));
            }
        }
        previewColumnInfo = newColumnInfo;
        // The sort indicator is cleared because updateTable sets the unsorted row list right after
        // this.
        table.setSortDirection(SWT.NONE);
        table.setRedraw(true);
    }

    /**
     * A linear scan of the array. The array must not be null, since the for-each loop would throw.
     */
    boolean listContainsIndex(int[] indexList, int index) {
        for (int entry : indexList) {
            if (entry == index) {
                return true;
            }
        }
        return false;
    }

    /**
     * asyncExec runs the work later on the display thread, so callers such as menu listeners and
     * source callbacks never rebuild the table in place. Nothing happens once the control is
     * disposed. A null input makes the content provider show no rows.
     */
    private void updateTable() {
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!getControl().isDisposed()) {
                        updateColumns();
                        setInput(comparisonConfig != null && comparisonConfig.getPreviewData() != null ?
                                comparisonConfig.getPreviewData().getRowComparisons() : null);
                        refresh();
                    }
                } catch (Exception e) {
                    // Logged rather than thrown... these don't matter as much as crashing here
                    PreviewTableView.LOG.error(e.getLocalizedMessage(), e);
                }
            }
        });
    }

    /**
     * Captures the config and reconciliation as they are now, registers a callback with the
     * source, and redraws. Passing null clears all three fields and empties the table. A callback
     * left on an earlier source is ignored by the identity check below.
     */
    public void setComparisonSource(IComparisonConfigSource comparisonConfigSource) {
        this.comparisonConfigSource = comparisonConfigSource;
        this.comparisonConfig = comparisonConfigSource != null ? comparisonConfigSource.getComparisonConfig() : null;
        this.reconciliation = comparisonConfigSource != null ? comparisonConfigSource.getReconciliation() : null;
        if (comparisonConfigSource != null) {
            comparisonConfigSource.setPreviewUpdateListener(new PreviewUpdateListener() {
                @Override
                public void previewUpdated(IComparisonConfigSource previewSource) {
                    if (PreviewTableViewer.this.comparisonConfigSource != previewSource) {
                        return;
                    }
                    if (getControl().isDisposed()) {
                        return;
                    }
                    updateTable();
                }
            });
        }
        updateTable();
    }

    /**
     * NONE reloads the original order through updateTable. Otherwise a copy of the current input
     * is sorted by this column's cell values. They are compared numerically when both parse
     * through NumberUtils, and as case-sensitive strings otherwise. A missing side or a short row
     * counts as "". For example, "9" sorts before "10", while "10" sorts before "abc" as strings.
     */
    private void sortTableInput(final int direction, final TableColumn column) {
        getTable().setSortDirection(direction);
        getTable().setSortColumn(direction != SWT.NONE ? column : null);
        if (direction == SWT.NONE) {
            updateTable();
            return;
        }
        // Figure out what column we're sorting on
        ColumnInfo columnInfo = null;
        // Locates the clicked TableColumn in viewerColumns; the same position in previewColumnInfo
        // gives its ColumnInfo.
        for (int i = 0; columnInfo == null && i < viewerColumns.size(); i++) {
            if (viewerColumns.get(i).getColumn() == column) {
                columnInfo = previewColumnInfo.get(i);
            }
        }

        final Integer baseIndex = columnInfo.getBaseIndex();
        final Integer targetIndex = columnInfo.getTargetIndex();

        // Multiplying every comparison by -1 turns the ascending order into a descending one.
        final int directionMultiplier = direction == SWT.UP ? 1 : -1;

        @SuppressWarnings("unchecked")
        List<RowComparison> currentOrder = (List<RowComparison>)getInput();
        if (currentOrder == null) {
            return;
        }
        List<RowComparison> newOrder = new ArrayList<>(currentOrder);
        Collections.sort(newOrder, new Comparator<RowComparison>() {
            @Override
            public int compare(RowComparison o1, RowComparison o2) {
                int index = baseIndex != null ? baseIndex : targetIndex;
                List<String> row1 = baseIndex != null ? o1.getBaseRow() : o1.getTargetRow();
                List<String> row2 = baseIndex != null ? o2.getBaseRow() : o2.getTargetRow();
                String value1 = row1 == null || index >= row1.size() ? "" : row1.get(index);
                String value2 = row2 == null || index >= row2.size() ? "" : row2.get(index);
                Number numericValue1 = NumberUtils.toNumber(value1);
                Number numericValue2 = NumberUtils.toNumber(value2);
                if (numericValue1 != null && numericValue2 != null) {
                    return NumberUtils.compareNumbers(numericValue1, numericValue2) * directionMultiplier;
                }
                if (value1 == null) {
                    value1 = "";
                }
                if (value2 == null) {
                    value2 = "";
                }
                return value1.compareTo(value2) * directionMultiplier;
            }
        });

        // The sorted copy replaces the input, and the listener refreshes afterwards. Later filter
        // changes keep this order until updateTable reloads the rows.
        setInput(newOrder);
    }

    /**
     * Case-insensitive, and true when the name occurs at most once, including not at all. For
     * example, "Id" in [id, ID, amt] gives false.
     */
    private static boolean columnNameIsUnique(String columnName, List<String> header) {
        boolean columnSeen = false;
        for (String column : header) {
            if (columnName.equalsIgnoreCase(column)) {
                if (columnSeen) {
                    return false;
                }
                columnSeen = true;
            }
        }
        return true;
    }

    /**
     * The column is recorded by name when that name is unique in the header, otherwise by index.
     * This keeps the reference unambiguous when names repeat.
     */
    private static MappingEntry newSubstitutionMapping(Integer columnIndex, List<String> header,
            String substitutionMapName) {
        String columnName = header.get(columnIndex);
        Object columnDescriptor = columnNameIsUnique(columnName, header) ? columnName : columnIndex;
        return new MappingEntry(columnDescriptor, substitutionMapName);
    }

    /**
     * Each side independently uses its name when that name is unique, otherwise its index. For
     * example, with base [A, B, B] and target [X, Y], base 2 and target 0 give MappingEntry(2,
     * "X").
     */
    private static MappingEntry newColumnMapping(Integer baseIndex, Integer targetIndex, List<String> baseHeader,
            List<String> targetHeader) {
        if (baseIndex == null || targetIndex == null || baseHeader == null || targetHeader == null) {
            return null;
        }
        String baseName = baseHeader.get(baseIndex);
        String targetName = targetHeader.get(targetIndex);
        Object baseDescriptor = columnNameIsUnique(baseName, baseHeader) ? baseName : baseIndex;
        Object targetDescriptor = columnNameIsUnique(targetName, targetHeader) ? targetName : targetIndex;
        return new MappingEntry(baseDescriptor, targetDescriptor);
    }

    /**
     * A base column reads columnMap at its own index. A target column is found by scanning for
     * base entries that point to it, and the last match wins. For example, with columnMap {1, -1,
     * 1}, target 1 maps to base 2. The pair is then described through newColumnMapping.
     */
    private static MappingEntry getColumnMapping(Integer columnIndex, boolean isBase, List<String> baseHeader,
            List<String> targetHeader, int[] columnMap) {
        if (columnIndex == null || baseHeader == null || targetHeader == null || columnMap == null) {
            return null;
        }
        Integer mappingTarget = null;
        if (!isBase) {
            for (int i = 0; i < columnMap.length; i++) {
                if (columnMap[i] == columnIndex) {
                    mappingTarget = i;
                }
            }
        } else if (columnMap[columnIndex] != -1) {
            mappingTarget = columnMap[columnIndex];
        }
        if (mappingTarget == null) {
            return null;
        }
        int baseIndex = isBase ? columnIndex : mappingTarget;
        int targetIndex = isBase ? mappingTarget : columnIndex;
        return newColumnMapping(baseIndex, targetIndex, baseHeader, targetHeader);
    }

    /**
     * Failures from mapHeaders are swallowed, and whatever base-to-target map ColumnMapper holds
     * is returned. The raw casts hand the string lists to the ColumnMapper constructor.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private int[] getColumnMap(List<String> baseHeader, List<String> targetHeader, String columnMapExpression) {
        ColumnMapper columnMapper = new ColumnMapper((List) baseHeader, (List) targetHeader, columnMapExpression);
        try {
            columnMapper.mapHeaders(false);
        } catch (Exception e) {
            // We tried
        }
        return columnMapper.getBaseToTargetMap();
    }

    /**
     * Returns the config for the table type of the base or target data source, or null when that
     * side has no data source. Both the reconciliation and the comparison config must be set.
     */
    private TableHandle getTableHandle(boolean isBase) {
        DataSource datasource = isBase ? reconciliation.getBase() : reconciliation.getTarget();
        if (datasource == null) {
            return null;
        }
        Class<? extends TableHandle> tableType = datasource.getTableType();
        return isBase ? comparisonConfig.getBaseConfiguration(tableType) :
            comparisonConfig.getTargetConfiguration(tableType);
    }

    /**
     * Returns null for a missing column map or a template starting with "=". Parse errors are
     * thrown to the caller, which disables its menu entry.
     */
    private ColumnMapExpression getColumnMapExpression() throws Exception {
        final String columnMapExpression = comparisonConfig.getColumnMap();
        // Don't let template expressions through as static config data
        if (columnMapExpression == null || columnMapExpression.startsWith("=")) {
            return null;
        }
        return new ColumnMapExpression(columnMapExpression, true);
    }

    /**
     * Follows the same rules as getColumnMapExpression, but reads the substitution text of the
     * chosen side's table handle.
     */
    private SubstitutionExpression getSubstitutionMapExpression(boolean isBase) throws Exception {
        final TableHandle tableHandle = getTableHandle(isBase);
        if (tableHandle == null) {
            return null;
        }
        final String substitutions = tableHandle.getSubstitutions();
        // Don't use config data that's part of template expressions
        if (substitutions == null || substitutions.startsWith("=")) {
            return null;
        }
        return new SubstitutionExpression(substitutions);
    }

    /**
     * Writes the serialised expression back to the side's table handle. When there is no handle,
     * the change is dropped.
     */
    private void setSubstitutionMapExpression(SubstitutionExpression expression, boolean isBase) {
        final TableHandle tableHandle = getTableHandle(isBase);
        if (tableHandle != null) {
            tableHandle.setSubstitutions(expression.toString());
        }
    }

}
