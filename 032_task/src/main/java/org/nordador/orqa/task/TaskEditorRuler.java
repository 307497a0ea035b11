/*
 * Draws a narrow canvas to the left of the task tree, showing an annotation icon beside each step
 * row that has an annotation and, if the preference is on, each step's line number. RulerLayout
 * takes over the tree's parent and places the canvas and the tree side by side, with the ruler
 * width set by the icon column plus an optional number column sized to the widest number. Every
 * tree paint triggers a ruler repaint, so the icons and numbers follow scrolling and expansion.
 * Changes to the model or the preferences re-check the width and lay the parent out again when it
 * differs. Painting goes through an offscreen image, and disposing the canvas frees that image and
 * removes both listeners.
 */
package org.nordador.orqa.task;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationAccessExtension;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.Util;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;

public class TaskEditorRuler {
    /**
     * On Mac, update() asks the canvas to repaint itself through redraw and update instead of
     * painting into a GC created on the canvas.
     */
    private static final boolean IS_MAC_BUG_298936 = Util.isMac();

    private static final int RULER_GAP = 1;
    /**
     * Pixel width of the icon column at the ruler's left edge; line-number text starts COLUMN_GAP
     * pixels to its right.
     */
    private static final int ANNOTATION_WIDTH = 12;
    private static final int COLUMN_GAP = 5;

    private final TaskModel taskModel;
    private final Tree tree;
    private final IAnnotationModel annotationModel;
    private final IAnnotationAccessExtension annotationAccess;
    private final Canvas canvas;
    /**
     * Links each annotation to the step whose tree row decides where it is drawn; annotations with
     * no entry are not painted.
     */
    private final Map<Annotation, TaskStep> annotation2step;

    /**
     * Offscreen image kept between paints while the canvas size stays the same; it is replaced on
     * resize and disposed with the canvas.
     */
    private Image paintBuffer;

    /**
     * Initializes the ruler.
     *
     * @param treeViewer
     *            the tree viewer to attach the ruler to.
     */
    public TaskEditorRuler(TreeViewer treeViewer, IAnnotationModel annotationModel, Map<Annotation, TaskStep> annotation2step, TaskModel taskModel) {
        this.taskModel = taskModel;
        this.tree = treeViewer.getTree();

        this.annotationModel = annotationModel;
        this.annotationAccess = new DefaultMarkerAnnotationAccess();
        this.annotation2step = annotation2step;

        // The canvas is a sibling of the tree in the same parent. NO_BACKGROUND is used because
        // doubleBufferPaint fills the whole area itself.
        canvas = new Canvas(tree.getParent(), SWT.NO_BACKGROUND);
        canvas.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent event) {
                doubleBufferPaint(event.gc);
            }
        });

        final PropertyChangeListener modelListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                updateRulerWidth();
            }
        };
        taskModel.addPropertyChangeListener(modelListener);

        final IPropertyChangeListener preferencesListener = new IPropertyChangeListener() {
            public void propertyChange(org.eclipse.jface.util.PropertyChangeEvent event) {
                updateRulerWidth();
            }
        };
        TaskPreferences.getStore().addPropertyChangeListener(preferencesListener);

        canvas.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                if(paintBuffer != null) {
                    paintBuffer.dispose();
                }

                taskModel.removePropertyChangeListener(modelListener);
                TaskPreferences.getStore().removePropertyChangeListener(preferencesListener);
            }
        });

        tree.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                update();
            }
        });
        // Replaces the parent's layout, so the parent is expected to hold just the tree and this
        // canvas.
        tree.getParent().setLayout(new RulerLayout());
    }

    /**
     * Relayouts only when the computed width differs from the current canvas width, for example
     * when the last line number grows from 99 to 100 and needs a third digit.
     */
    private void updateRulerWidth() {
        if(canvas != null && !canvas.isDisposed()) {
            if(getRulerWidth() != canvas.getSize().x) {
                tree.getParent().layout();
            }
        }
    }

    /**
     * Causes the ruler to be redrawn.
     */
    public void update() {
        if(canvas != null && !canvas.isDisposed()) {
            if(IS_MAC_BUG_298936) {
                canvas.redraw();
                canvas.update();
            } else {
                GC gc = new GC(canvas);
                doubleBufferPaint(gc);
                gc.dispose();
            }
        }
    }

    /**
     * Double buffer drawing to reduce flicker.
     *
     * @param dest
     *            the destination GC to draw to
     */
    private void doubleBufferPaint(GC dest) {
        Point size = canvas.getSize();

        // Returns before the first layout has sized the canvas, because SWT cannot create an image
        // with a zero width or height.
        if(size.x <= 0 || size.y <= 0) {
            return;
        }

        // The buffer is disposed and recreated only when the canvas size changes; otherwise it is
        // reused.
        if(paintBuffer != null) {
            Rectangle r = paintBuffer.getBounds();
            if(r.width != size.x || r.height != size.y) {
                paintBuffer.dispose();
                paintBuffer = null;
            }

        }
        if(paintBuffer == null) {
            paintBuffer = new Image(canvas.getDisplay(), size.x, size.y);
        }

        GC gc = new GC(paintBuffer);
        try {
            gc.setFont(tree.getFont());

            // With a 12-pixel icon column and a 1-pixel gap, the first 13 pixels get the canvas
            // background. The rest uses the tree background, so the number column blends with the
            // tree.
            int annotationColumnWidth = ANNOTATION_WIDTH + RULER_GAP;
            if(size.x > annotationColumnWidth) {
                gc.setBackground(tree.getBackground());
                gc.fillRectangle(annotationColumnWidth, 0, size.x, size.y);
            }

            gc.setBackground(canvas.getBackground());
            gc.fillRectangle(0, 0, annotationColumnWidth, size.y);

            if(annotationModel != null) {
                doPaint(gc);
            }
        } finally {
            gc.dispose();
        }
        dest.drawImage(paintBuffer, 0, 0);
    }

    /**
     * Redraws the ruler.
     *
     * @param gc
     *            the GC to draw into
     */
    private void doPaint(GC gc) {
        Point canvasSize = canvas.getSize();
        // Offset that turns a tree item's y position into a y position on the canvas. It is needed
        // because layout starts the canvas below the tree's top trim.
        int canvasYOffset = canvas.toControl(tree.toDisplay(0, 0)).y;

        // Paints lower layers first so higher layers end up on top. maxLayer starts at 1 and grows
        // while annotations are seen. Example: annotations in layers 0 and 2 raise maxLayer to 3
        // during pass 0, so passes 1 and 2 also run and layer 2 is painted last. Each pass walks
        // every annotation.
        int maxLayer = 1;
        for(int currentLayer = 0; currentLayer < maxLayer; currentLayer++) {
            Iterator<?> iter = annotationModel.getAnnotationIterator();
            while(iter.hasNext()) {
                Annotation annotation = (Annotation) iter.next();

                int layer = annotationAccess.getLayer(annotation);
                maxLayer = Math.max(maxLayer, layer + 1);
                if(layer != currentLayer) {
                    continue;
                }
                paintAnnotation(annotation, gc, canvasSize, canvasYOffset);
            }
        }

        // Line numbers are assigned again before drawing, so they match the current model.
        if(getShowLineNumbers()) {
            taskModel.assignLineNumbers(0);
            drawLineNumbers(tree.getItems(), gc);
        }
    }

    private void paintAnnotation(Annotation annotation, GC gc, Point canvasSize, int canvasYOffset) {
        TaskStep step = annotation2step.get(annotation);
        if(step == null) {
            return;
        }

        TreeItem treeItem = findStepInTree(step, tree.getItems());
        if(treeItem == null) {
            return;
        }

        Rectangle treeItemBounds = treeItem.getBounds();
        // Rows one pixel high or less are treated as not shown and get no icon.
        if(treeItemBounds.height <= 1) {
            return;
        }

        // The height is the tree's uniform item height, not this row's own bounds height.
        Rectangle r = new Rectangle(0, treeItemBounds.y + canvasYOffset, ANNOTATION_WIDTH, tree.getItemHeight());

        // Paints only if the row overlaps the canvas vertically, so rows scrolled above or below
        // are skipped.
        if(r.y + treeItemBounds.height > 0 && r.y < canvasSize.y) {
            annotationAccess.paint(annotation, gc, canvas, r);
        }
    }

    /**
     * Walks the items recursively in tree order and restores the GC's font and foreground
     * afterwards. An item that is skipped, because it is not shown or its data is not a TaskStep,
     * also has none of its children drawn.
     */
    private void drawLineNumbers(TreeItem[] treeItems, GC gc) {
        final Font fontCache = gc.getFont();
        final Color foregroundCache = gc.getForeground();

        int x = ANNOTATION_WIDTH + COLUMN_GAP;

        gc.setFont(tree.getFont());
        gc.setForeground(tree.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));

        for(TreeItem treeItem : treeItems) {
            Rectangle treeItemBounds = treeItem.getBounds();
            if(treeItemBounds.height <= 1) {
                continue;
            }
            if(!(treeItem.getData() instanceof TaskStep)) {
                continue;
            }
            TaskStep step = (TaskStep) treeItem.getData();
            String lineNumber = String.valueOf(step.getLineNumber());

            gc.drawString(lineNumber, x, treeItemBounds.y, true);

            drawLineNumbers(treeItem.getItems(), gc);
        }

        gc.setFont(fontCache);
        gc.setForeground(foregroundCache);
    }

    /**
     * Follows the last child down at each level, so for top steps [A, B] where B has children [C,
     * D] the result is D. Returns null when the model has no steps.
     */
    private TaskStep getLastTaskStep() {
        TaskStep lastStep = null;
        List<TaskStep> children = taskModel.getChildren();
        while(children != null && !children.isEmpty()) {
            lastStep = children.get(children.size() - 1);
            children = lastStep.getChildren();
        }
        return lastStep;
    }

    private int getNumberColumnWidth() {
        int lastLineNumber = 0;
        TaskStep lastTaskStep = getLastTaskStep();
        if(lastTaskStep != null) {
            taskModel.assignLineNumbers(0);
            lastLineNumber = lastTaskStep.getLineNumber();
        }

        // Measures a string of zeros with as many digits as the last line number: 123 gives "000"
        // and no steps gives "0". The width is taken in the tree's font.
        int numDigits = String.valueOf(lastLineNumber).length();
        StringBuilder widthString = new StringBuilder();
        for(int i = 0; i < numDigits; i++) {
            widthString.append("0");
        }

        GC gc = null;
        try {
            gc = new GC(this.tree);
            return gc.textExtent(widthString.toString()).x;
        } finally {
            gc.dispose();
        }
    }

    private boolean getShowLineNumbers() {
        return TaskPreferences.getStore().getBoolean(TaskPreferences.TASK_EDITOR_SHOW_LINENUMBERS);
    }

    /**
     * Example with numbers shown: 12 + 5 + textWidth + 5 pixels. Without numbers the width is just
     * 12.
     */
    private int getRulerWidth() {
        int width = ANNOTATION_WIDTH;

        if(getShowLineNumbers()) {
            width += COLUMN_GAP + getNumberColumnWidth() + COLUMN_GAP;
        }

        return width;
    }

    /**
     * Depth-first search in tree order that matches item data by identity and returns the first
     * match, or null.
     */
    private static TreeItem findStepInTree(TaskStep step, TreeItem[] treeItems) {
        for(TreeItem treeItem : treeItems) {
            if(treeItem.getData() == step) {
                return treeItem;
            }
            treeItem = findStepInTree(step, treeItem.getItems());
            if(treeItem != null) {
                return treeItem;
            }
        }
        return null;
    }

    private class RulerLayout extends Layout {
        @Override
        protected Point computeSize(Composite composite, int wHint, int hHint, boolean force) {
            // Ignores the size hints and reports the tree's preferred size widened by the ruler
            // and the 1-pixel gap.
            Point size = tree.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
            size.x += getRulerWidth() + RULER_GAP;
            return size;
        }

        @Override
        protected void layout(Composite composite, boolean force) {
            // The negative trim y gives the space above the client area. The rest of the trim
            // height is treated as the horizontal scrollbar, which counts as zero when scrollbars
            // overlay the content or the bar is hidden. This keeps the canvas between the tree's
            // top trim and its scrollbar.
            Rectangle trim = tree.computeTrim(0, 0, 0, 0);
            int topTrim = -trim.y;
            int scrollbarHeight = trim.height - topTrim;
            if((tree.getScrollbarsMode() & SWT.SCROLLBAR_OVERLAY) != 0) {
                scrollbarHeight = 0;
            }
            if(!tree.getHorizontalBar().isVisible()) {
                scrollbarHeight = 0;
            }

            Rectangle clientArea = composite.getClientArea();
            int x = clientArea.x, y = clientArea.y, width = clientArea.width, height = clientArea.height;
            int oldWidth = canvas.getBounds().width;

            int rulerWidth = getRulerWidth();
            canvas.setBounds(x, y + topTrim, rulerWidth, height - scrollbarHeight - topTrim);
            // When a forced layout leaves the width unchanged, the canvas is redrawn explicitly.
            if(force && oldWidth == rulerWidth) {
                canvas.redraw();
            }

            // The tree fills the remaining width to the right of the ruler and its 1-pixel gap,
            // using the full height.
            x += rulerWidth + RULER_GAP;
            width -= rulerWidth + RULER_GAP;
            tree.setBounds(x, y, width, height);
        }
    }
}
