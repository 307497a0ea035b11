/*
 * Edits a string-to-string map as a two-column Name/Value table and exchanges it with the property
 * framework as one serialized string. Cell edits and row reorders each rebuild that string from
 * the table's current rows and push it to every registered listener. setValue goes the other way,
 * parsing a string into fresh rows and replacing the table input. The same quote character is used
 * for writing and parsing, so a value written by getValue can be read back by setValue.
 */
package org.nordador.orqa.reconciliation.editor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.nordador.orqa.core.MapUtils;
import org.nordador.orqa.core.ui.TableControl;
import org.nordador.orqa.core.ui.TableControl.IReorderListener;
import org.nordador.orqa.core.ui.editors.PropertyEditor;

public class MapPropertyEditor extends PropertyEditor<TableControl<MapPropertyEditor.StringEntry>> {

    /**
     * Passed to MapUtils both when serializing and when parsing, so both directions agree on
     * quoting.
     */
    public static final char QUOTE_CHAR = '\'';

    /**
     * Mutable row object that the table edits in place; setKey is extra to Map.Entry and is what
     * the Name column calls.
     */
    public static class StringEntry implements Entry<String, String> {
        public String key;
        public String value;

        public StringEntry() { }
        public StringEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String getKey() {
            return this.key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        @Override
        public String getValue() {
            return this.value;
        }

        /**
         * Returns the previous value, as the Map.Entry contract requires.
         */
        @Override
        public String setValue(String value) {
            String oldValue = this.value;
            this.value = value;
            return oldValue;
        }
    }

    private List<StringEntry> entries;
    private List<PropertyChangeListener> propertyChangeListeners;

    public MapPropertyEditor(String displayName, Composite parent, boolean showIcon) {
        super(displayName, new TableControl<StringEntry>(parent, SWT.BORDER), showIcon);
        this.entries = new ArrayList<StringEntry>();
        this.propertyChangeListeners = new ArrayList<PropertyEditor.PropertyChangeListener>();

        this.control.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));

        GridData paramaterTableLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The table fills and grows with its parent; 100 is only the preferred height in pixels.
        paramaterTableLayoutData.heightHint = 100;
        this.control.setLayoutData(paramaterTableLayoutData);


        this.control.enableEditingSupport(StringEntry.class);
        this.control.enableReordering();
        // Every drag is accepted, and listeners are told afterwards because row order decides
        // entry order in the serialized string.
        this.control.addReorderListener(new IReorderListener<StringEntry>() {
            @Override
            public boolean tableAboutToBeReordered(List<StringEntry> selection, StringEntry insertionParent, int insertionIndex) {
                return true;
            }

            @Override
            public void tableReordered(List<StringEntry> newOrder) {
                mapChanged();
            }
        });

        // Each cell edit fires mapChanged at once, so listeners see every single change.
        this.control.new Column("Name", SWT.LEFT, 1, 150) {
            @Override
            protected String getText(StringEntry element) {
                return element.getKey();
            }

            @Override
            protected void setText(StringEntry element, String text) {
                element.setKey(text);
                mapChanged();
            }
        };

        this.control.new Column("Value", SWT.LEFT, 2, 150) {
            @Override
            protected String getText(StringEntry element) {
                return element.getValue();
            }

            @Override
            protected void setText(StringEntry element, String text) {
                element.setValue(text);
                mapChanged();
            }
        };

        this.control.setInput(this.entries);
    }

    /**
     * Rebuilds the whole string on every change rather than sending a delta, then calls listeners
     * in the order they were added.
     */
    public void mapChanged() {
        String value = getValue();
        for (PropertyChangeListener listener : this.propertyChangeListeners) {
            listener.propertyChanged(value);
        }
    }

    @Override
    public void addChangeListener(PropertyChangeListener listener) {
        this.propertyChangeListeners.add(listener);
    }

    @Override
    public String getValue() {
        // LinkedHashMap keeps table row order; for duplicate keys the later row's value wins but
        // the key keeps its first position, e.g. rows (a,1),(b,2),(a,3) give a=3, b=2.
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (StringEntry entry : this.control.getInput()) {

            // Rows with a null key are left out of the result instead of being stored under a null
            // key.
            if(entry.getKey() == null)
                continue;

            // A null value is written as an empty string, so the entry is still kept.
            map.put(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
        }
        return MapUtils.mapToReparsableString(map, null, false, QUOTE_CHAR);
    }

    @Override
    public void setValue(String value) {
        // A blank or whitespace-only value is replaced with "{}" before parsing; value must be
        // non-null because trim is called on it.
        if (value.trim().isEmpty())
            value = "{}";

        Map<String, String> map = MapUtils.mapFromReparsableString(value, new char[]{QUOTE_CHAR});

        List<StringEntry> entries = new ArrayList<MapPropertyEditor.StringEntry>();
        for(Entry<String, String> entry: map.entrySet()) {
            entries.add(new StringEntry(entry.getKey(), entry.getValue()));
        }

        // Replacing the input does not call mapChanged, so loading a value this way does not
        // notify listeners.
        this.control.setInput(entries);
    }
}
