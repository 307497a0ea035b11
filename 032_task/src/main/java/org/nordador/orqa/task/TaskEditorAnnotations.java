package org.nordador.orqa.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.MarkerAnnotation;

/**
 * Shows the problem markers of the task file: as annotations in the ruler beside the step tree and as error/warning
 * overlays on the icons of the steps they refer to (a marker's line number is the step number). The debugger's
 * breakpoint and instruction-pointer markers are shown in the ruler as well.
 */
public class TaskEditorAnnotations {
    /** The marker types shown, each with its subtypes */
    private static final String[] MARKER_TYPES = { IMarker.PROBLEM, "org.nordador.orqa.debug.breakpointmarker",
            "org.nordador.orqa.debug.ipmarker" };

    private final TaskModel model;
    private final TreeViewer treeViewer;
    private final IEditorInput input;
    private final AnnotationModel annotationModel = new AnnotationModel();
    private final Map<Annotation, TaskStep> annotation2step = new HashMap<>();
    /** Highest marker severity per step */
    private final Map<TaskStep, Integer> stepSeverities = new HashMap<>();
    private final TaskEditorRuler ruler;

    public TaskEditorAnnotations(TaskModel model, TreeViewer treeViewer, IEditorInput input) {
        this.model = model;
        this.treeViewer = treeViewer;
        this.input = input;
        this.ruler = new TaskEditorRuler(treeViewer, annotationModel, annotation2step, model);

        // Markers written while the editor is open (e.g. by a run) are shown at once.
        final IResourceChangeListener markerListener = new IResourceChangeListener() {
            @Override
            public void resourceChanged(IResourceChangeEvent event) {
                IFile file = getFile();
                if (file == null) {
                    return;
                }
                for (String type : MARKER_TYPES) {
                    for (IMarkerDelta delta : event.findMarkerDeltas(type, true)) {
                        if (file.equals(delta.getResource())) {
                            treeViewer.getControl().getDisplay().asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    if (!treeViewer.getControl().isDisposed()) {
                                        update();
                                    }
                                }
                            });
                            return;
                        }
                    }
                }
            }
        };
        ResourcesPlugin.getWorkspace().addResourceChangeListener(markerListener, IResourceChangeEvent.POST_CHANGE);
        treeViewer.getControl().addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                ResourcesPlugin.getWorkspace().removeResourceChangeListener(markerListener);
            }
        });

        readMarkers();
    }

    private IFile getFile() {
        return input instanceof IFileEditorInput ? ((IFileEditorInput) input).getFile() : null;
    }

    /**
     * Label provider for the step tree: the given provider's text, styles and tooltips, with the step icon
     * decorated by the severity of its problem markers.
     */
    public IBaseLabelProvider getLabelProvider(IStyledLabelProvider labelProvider) {
        return new DelegatingStyledCellLabelProvider(labelProvider) {
            private final Map<Image, Image[]> decoratedImages = new HashMap<>();

            @Override
            public Image getImage(Object element) {
                Image image = super.getImage(element);
                Integer severity = stepSeverities.get(element);
                if (image == null || severity == null || severity == IMarker.SEVERITY_INFO) {
                    return image;
                }
                Image[] decorated = decoratedImages.computeIfAbsent(image, i -> new Image[2]);
                int slot = severity == IMarker.SEVERITY_ERROR ? 0 : 1;
                if (decorated[slot] == null) {
                    String overlay = slot == 0 ? ISharedImages.IMG_DEC_FIELD_ERROR : ISharedImages.IMG_DEC_FIELD_WARNING;
                    decorated[slot] = new DecorationOverlayIcon(image,
                            PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(overlay), IDecoration.BOTTOM_LEFT).createImage();
                }
                return decorated[slot];
            }

            @Override
            public void dispose() {
                for (Image[] images : decoratedImages.values()) {
                    for (Image image : images) {
                        if (image != null) {
                            image.dispose();
                        }
                    }
                }
                decoratedImages.clear();
                super.dispose();
            }
        };
    }

    /**
     * Re-reads the markers of the task file and redraws the tree and the ruler.
     */
    public void update() {
        readMarkers();
        treeViewer.refresh();
        ruler.update();
    }

    private void readMarkers() {
        annotationModel.removeAllAnnotations();
        annotation2step.clear();
        stepSeverities.clear();

        IFile file = getFile();
        if (file == null || !file.exists()) {
            return;
        }

        List<IMarker> markers = new ArrayList<>();
        try {
            for (String type : MARKER_TYPES) {
                markers.addAll(Arrays.asList(file.findMarkers(type, true, IResource.DEPTH_ZERO)));
            }
        } catch (CoreException e) {
            return;
        }

        model.assignLineNumbers(0);
        for (IMarker marker : markers) {
            int lineNumber = TaskEditor.getLineNumber(marker, (IFileEditorInput) input);
            TaskStep step = lineNumber > 0 ? model.getStep(lineNumber) : null;
            if (step == null) {
                continue;
            }
            MarkerAnnotation annotation = new MarkerAnnotation(marker);
            annotationModel.addAnnotation(annotation, new Position(0));
            annotation2step.put(annotation, step);

            int severity = marker.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO);
            Integer known = stepSeverities.get(step);
            if (known == null || severity > known) {
                stepSeverities.put(step, severity);
            }
        }
    }
}
