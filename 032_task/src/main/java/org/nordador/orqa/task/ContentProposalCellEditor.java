/*
 * A text cell editor that shows content proposals from a TaskStepProposalProvider in a popup, but
 * only after setContentAssitEnabled(true). Accepting a proposal records it and applies the editor
 * value at once. getResultAsProposal then returns that proposal, or else the provider's first
 * match for the typed text. Popup open and close events keep proposalPopupOpen current, so focus
 * moving into the popup does not end the edit. Once the popup closes, the edit is cancelled if
 * focus has gone elsewhere.
 */
package org.nordador.orqa.task;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.IContentProposalListener2;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

class ContentProposalCellEditor extends TextCellEditor {
    /**
     * Printable ASCII from space (32) through tilde (126), 95 characters, so typing any of them
     * opens the popup while assist is enabled.
     */
    private static final char[] ACTIVATION_CHARARACTERS = getActivationChars();

    private final ContentProposalAdapter contentProposalAdapter;

    private final TaskStepProposalProvider proposalProvider;

    private boolean proposalPopupOpen;

    private IContentProposal acceptedProposal;

    public ContentProposalCellEditor(Composite parent, TaskStepProposalProvider proposalProvider, ILabelProvider proposalLabelProvider) {
        super(parent);

        this.proposalProvider = proposalProvider;

        contentProposalAdapter = new ContentProposalAdapter(text, new TextContentAdapter(), proposalProvider,
                KeyStroke.getInstance(SWT.ARROW_DOWN), ACTIVATION_CHARARACTERS);
        // The down arrow and the activation characters stay inert until
        // setContentAssitEnabled(true) is called.
        contentProposalAdapter.setEnabled(false); // content assist is disabled by default
        contentProposalAdapter.setPopupSize(new Point(450, 300));
        contentProposalAdapter.setLabelProvider(proposalLabelProvider);
        // An accepted proposal's content replaces the whole text rather than being inserted at the
        // cursor.
        contentProposalAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);

        contentProposalAdapter.addContentProposalListener(new IContentProposalListener() {
            @Override
            public void proposalAccepted(IContentProposal proposal) {
                // Set before the apply so that listeners reacting to it can read the proposal
                // through getAcceptedProposal or getResultAsProposal.
                acceptedProposal = proposal;
                fireApplyEditorValue();
            }
        });

        contentProposalAdapter.addContentProposalListener(new IContentProposalListener2() {
            @Override
            public void proposalPopupOpened(ContentProposalAdapter adapter) {
                proposalPopupOpen = true;
            }

            @Override
            public void proposalPopupClosed(ContentProposalAdapter adapter) {
                proposalPopupOpen = false;

                // once the popup has closed, cancel the editor unless the focus
                // has returned to the text control
                Display.getCurrent().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // Runs asynchronously so that pending events are handled and focus has
                        // settled before the check; a disposed control also cancels.
                        if (getControl().isDisposed() || !getControl().isFocusControl()) {
                            fireCancelEditor();
                        }
                    }
                });
            }
        });
    }

    public TaskStepProposalProvider getProposalProvider() {
        return proposalProvider;
    }

    private static char[] getActivationChars() {
        char firstPossibleCharacter = ' ';
        char lastPossibleCharater = '~';

        char[] activationChars = new char[lastPossibleCharater - firstPossibleCharacter + 1];
        for (int i = 0; i < activationChars.length; i++) {
            activationChars[i] = (char) ((int) firstPossibleCharacter + i);
        }

        return activationChars;
    }

    public IContentProposal getAcceptedProposal() {
        return acceptedProposal;
    }

    public IContentProposal getResultAsProposal() {
        if (acceptedProposal != null) {
            return acceptedProposal;
        }

        // With no accepted proposal, the typed text is matched at position 0 and the first
        // proposal wins. For example, "ab" with matches [x, y] gives x. Empty text or no match
        // gives null.
        String value = (String) getValue();
        if (value != null && !value.isEmpty()) {
            IContentProposal[] proposals = contentProposalAdapter.getContentProposalProvider().getProposals(value, 0);
            if (proposals.length != 0) {
                return proposals[0];
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public void setContentAssitEnabled(boolean enabled) {
        contentProposalAdapter.setEnabled(enabled);
    }

    @Override
    public void activate() {
        // Cleared so that a proposal accepted in an earlier edit is not reported for this one.
        acceptedProposal = null;

        super.activate();
    }

    @Override
    protected void focusLost() {
        if (proposalPopupOpen) {
            // ignore focus lost if the focus is only getting transferred to the proposal popup.
            return;
        }

        super.focusLost();
    }

    /**
     * Returning false keeps the viewer from adding a focus listener of its own, so focus loss is
     * handled by focusLost above with its popup check.
     */
    @Override protected boolean dependsOnExternalFocusListener() {
        return false;
    }
}
