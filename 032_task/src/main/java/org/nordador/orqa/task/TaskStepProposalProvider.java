/*
 * Offers content-assist proposals for picking a task step and also renders those proposals as
 * labels with icons. getProposals splits the typed text into lowercase search terms and then
 * gathers registered operations, project files that map to a file executor, or both, depending on
 * the bit mask set through setProposalTypes. A proposal is kept only when every search term is a
 * substring of some word from the descriptor's name, category or tags. Icon images are created
 * lazily, cached per descriptor icon and released in dispose.
 */
package org.nordador.orqa.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.execution.registry.ExecutionRegistry;
import org.nordador.orqa.core.execution.registry.FileExecutorDescriptor;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;

public class TaskStepProposalProvider extends LabelProvider implements IContentProposalProvider,
		DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	/**
	 * Images created on first request in getImage and owned by this provider; they are disposed in
	 * dispose.
	 */
	private final Map<ImageDescriptor, Image> imageCache = new HashMap<>();

	/**
	 * Bit flags that can be combined with |, so a value of 3 requests both operation and resource
	 * proposals.
	 */
	public static final int OPERATION_PROPOSALS = 1;
	public static final int RESOURCE_PROPOSALS = 2;

	/**
	 * Starts at 0, so getProposals returns an empty array until setProposalTypes is called with at
	 * least one flag.
	 */
	private int proposalTypes;

	@Override
	public IContentProposal[] getProposals(String contents, int position) {
		List<IContentProposal> result = new ArrayList<>();
		// The whole field text is used and the cursor position is ignored; blank text yields no
		// terms, which makes every candidate match.
		List<String> searchTerms = splitSearchTerms(contents);
		if ((proposalTypes & OPERATION_PROPOSALS) != 0) {
			result.addAll(getOperationProposals(searchTerms));
		}
		if ((proposalTypes & RESOURCE_PROPOSALS) != 0) {
			result.addAll(getResourceProposals(searchTerms,
					ProjectManager.getDefaultInstance().getProject(), ProjectManager.getDefaultInstance().getProjectStore()));
		}
		// Operation proposals always come before resource proposals in the returned array.
		return result.toArray(new IContentProposal[result.size()]);
	}

	public void setProposalTypes(int proposalTypes) {
		this.proposalTypes = proposalTypes;
	}

	/**
	 * Walks the container tree depth first, recursing into each subfolder and testing each file
	 * against the executor registry.
	 */
	private static List<IContentProposal> getResourceProposals(List<String> searchTerms, IContainer rootDir, IFileStore projectStore) {
		List<IContentProposal> result = new ArrayList<>();
		try {
			for (IResource member : rootDir.members()) {
				if (member.exists()) {
					if (member instanceof IContainer) {
						result.addAll(getResourceProposals(searchTerms, (IContainer) member, projectStore));
					} else if (member instanceof IFile) {
						// The lookup uses the project-relative path; the instanceof test below
						// also rejects a null result, so files without a file executor are
						// skipped.
						IExecutorDescriptor descriptor = ExecutionRegistry.getDefaultInstance()
								.getDescriptorForFile(member.getProjectRelativePath(), projectStore);
						if (descriptor instanceof FileExecutorDescriptor
								&& matchesSearch(descriptor, searchTerms)) {
							result.add(new IExecutorDescriptorContentProposal(descriptor));
						}
					}
				}
			}
		} catch (CoreException e) {
			// If one folder's members cannot be listed, that folder contributes what it had
			// gathered so far, and the caller keeps the proposals found in other folders.
			return result;
		}
		return result;
	}

	private static List<IContentProposal> getOperationProposals(List<String> searchTerms) {
		List<IContentProposal> result = new ArrayList<>();
		for (IExecutorDescriptor operationDescriptor : ExecutionRegistry.getDefaultInstance().getRegisteredOperations()) {
			if (matchesSearch(operationDescriptor, searchTerms)) {
				result.add(new IExecutorDescriptorContentProposal(operationDescriptor));
			}
		}
		return result;
	}

	private static List<String> splitSearchTerms(String text) {
		ArrayList<String> result = new ArrayList<>();
		if (text != null) {
			// Splitting on a single whitespace character turns runs of spaces into empty strings,
			// which are dropped below.
			for (String term : text.toLowerCase().split("\\s")) {
				if (!term.isEmpty()) {
					result.add(term);
				}
			}
		}
		return result;
	}

	/**
	 * Example: name "Read File", category "IO", tag "csv" give the words read, file, io, csv; the
	 * query "fi cs" matches through file and csv, but "fi xml" fails. An empty term list matches.
	 */
	private static boolean matchesSearch(IExecutorDescriptor descriptor, List<String> searchTerms) {
		String operationName = descriptor.getName().toLowerCase();
		List<String> searchableTerms = splitSearchTerms(operationName);
		// The category goes through splitSearchTerms, which lowercases it and turns null into no
		// words, whereas each tag is lowercased and kept whole.
		searchableTerms.addAll(splitSearchTerms(descriptor.getCategory()));
		for (String tag : descriptor.getTags()) {
			searchableTerms.add(tag.toLowerCase());
		}

		for (String term : searchTerms) {
			boolean matchesTerm = false;
			for (String descriptionTerm : searchableTerms) {
				if (descriptionTerm.contains(term)) {
					matchesTerm = true;
					break;
				}
			}
			if (!matchesTerm) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Image getImage(Object element) {
		// Expects only IExecutorDescriptorContentProposal elements; any other element fails the
		// cast.
		ImageDescriptor imageDescriptor = ((IExecutorDescriptorContentProposal) element).getDescriptor()
				.getIcon();
		if (imageDescriptor == null) {
			return null;
		}
		if (!imageCache.containsKey(imageDescriptor)) {
			imageCache.put(imageDescriptor, imageDescriptor.createImage());
		}
		return imageCache.get(imageDescriptor);
	}

	private static String getUnstyledText(Object element) {
		return ((IExecutorDescriptorContentProposal) element).getDescriptor().getName();
	}

	@Override
	public String getText(Object element) {
		IExecutorDescriptor descriptor = ((IExecutorDescriptorContentProposal) element).getDescriptor();
		StringBuilder text = new StringBuilder(getUnstyledText(element));
		if (descriptor instanceof FileExecutorDescriptor) {
			FileExecutorDescriptor fileExecutorDescriptor = (FileExecutorDescriptor) descriptor;
			// File-backed proposals show the file path after the name, using the platform's path
			// separator.
			text.append(" - ").append(fileExecutorDescriptor.getFilePath().toOSString());
		}
		return text.toString();
	}

	@Override
	public StyledString getStyledText(Object element) {
		String fullText = getText(element);
		String unstyledText = getUnstyledText(element);
		StyledString result = new StyledString(fullText, null);
		// With name "Read File" (9 characters) and full text "Read File - a/b" (15 characters),
		// the qualifier style covers 6 characters from offset 9, which is the " - a/b" suffix.
		if (!fullText.equals(unstyledText)) {
			result.setStyle(unstyledText.length(), fullText.length() - unstyledText.length(),
					StyledString.QUALIFIER_STYLER);
		}
		return result;
	}

	@Override
	public void dispose() {
		// Every cached image is disposed here. Clearing the map means any later getImage call
		// creates fresh images.
		for (Image image : imageCache.values()) {
			image.dispose();
		}
		imageCache.clear();

		super.dispose();
	}

	/**
	 * Wraps a descriptor so that accepting the proposal inserts the executor id, while the label
	 * and description come from the descriptor.
	 */
	public static class IExecutorDescriptorContentProposal implements IContentProposal {

		private final IExecutorDescriptor descriptor;

		public IExecutorDescriptorContentProposal(IExecutorDescriptor descriptor) {
			this.descriptor = descriptor;
		}

		public IExecutorDescriptor getDescriptor() {
			return descriptor;
		}

		@Override
		public String getContent() {
			return descriptor.getExecutorId();
		}

		@Override
		public int getCursorPosition() {
			// Places the cursor at the start of the inserted content.
			return 0;
		}

		@Override
		public String getLabel() {
			return descriptor.getName();
		}

		@Override
		public String getDescription() {
			return descriptor.getDescription();
		}

	}

}
