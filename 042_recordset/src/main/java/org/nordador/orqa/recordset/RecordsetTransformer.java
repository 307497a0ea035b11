package org.nordador.orqa.recordset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.nordador.orqa.core.execution.ExecutionContext;

/**
 * A recordset computed row by row from an input recordset while it is read. Each iteration reads
 * the input again: its header goes to {@link #createTransform(List)}, and the header (as the
 * transform left it) is the first row given out, followed by the rows of the transform. An empty
 * input gives an empty recordset. An unchecked exception raised while transforming is reported to
 * the context and ends the iteration.
 */
public abstract class RecordsetTransformer extends Recordset {

	protected final ExecutionContext context;

	private final Recordset input;

	private final boolean extendsHeader;

	private final List<Transform> openTransforms = Collections.synchronizedList(new ArrayList<>());

	/**
	 * @param extendsHeader true if the transform adds columns to the header it is given; it then gets
	 *            a copy of the input header it may change. Otherwise it gets a read-only header.
	 */
	public RecordsetTransformer(ExecutionContext context, Recordset input, boolean extendsHeader) {
		this.context = context;
		this.input = input;
		this.extendsHeader = extendsHeader;
	}

	/**
	 * Creates the transform for one iteration.
	 *
	 * @param header the input header; with extendsHeader, columns may be appended to it
	 */
	public abstract Transform createTransform(List<Object> header);

	@Override
	public Iterator<List<Object>> iterator() {
		return new Iterator<List<Object>>() {

			private Iterator<List<Object>> inputRows;

			private Transform transform;

			private List<Object> next;

			private boolean done;

			@Override
			public boolean hasNext() {
				if (next == null && !done) {
					try {
						if (inputRows == null) {
							inputRows = input.iterator();
							if (!inputRows.hasNext()) {
								done = true;
								return false;
							}
							List<Object> header = inputRows.next();
							header = extendsHeader ? new ArrayList<>(header) : Collections.unmodifiableList(header);
							transform = createTransform(header);
							openTransforms.add(transform);
							next = header;
						} else {
							next = transform.getRow(inputRows);
							if (next == null) {
								close();
							}
						}
					} catch (RuntimeException e) {
						close();
						context.reportError(e);
					}
				}
				return next != null;
			}

			@Override
			public List<Object> next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				List<Object> row = next;
				next = null;
				return row;
			}

			private void close() {
				done = true;
				if (transform != null) {
					openTransforms.remove(transform);
					transform.dispose();
				}
			}
		};
	}

	/**
	 * Disposes the transforms of iterations that have not reached their end.
	 */
	@Override
	public void dispose() {
		List<Transform> transforms;
		synchronized (openTransforms) {
			transforms = new ArrayList<>(openTransforms);
			openTransforms.clear();
		}
		for (Transform transform : transforms) {
			transform.dispose();
		}
	}

	/**
	 * Produces the output rows of one iteration.
	 */
	public abstract static class Transform {

		/**
		 * Reads as many input rows as it needs and returns the next output row, or null at the end.
		 */
		public abstract List<Object> getRow(Iterator<List<Object>> input);

		/**
		 * Releases what the transform holds; called at the end of the iteration or on dispose.
		 */
		public void dispose() {
		}
	}

	/**
	 * A transform that gives one output row for each input row.
	 */
	public abstract static class RowTransform extends Transform {

		@Override
		public List<Object> getRow(Iterator<List<Object>> input) {
			return input.hasNext() ? transform(input.next()) : null;
		}

		public abstract List<Object> transform(List<Object> row);
	}
}
