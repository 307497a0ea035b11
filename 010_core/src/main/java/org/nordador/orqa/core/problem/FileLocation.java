/*
 * Records a position in a file as a path plus line and column, used as a problem's location and as
 * the base of stack frames. Equality and hashing cover all three values, and custom serialization
 * stores the path as a portable string so it can be rebuilt with the platform's Path on reading.
 */
package org.nordador.orqa.core.problem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Objects;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class FileLocation implements Serializable {

    private static final long serialVersionUID = 6961072755263621923L;

    // the full path name of the file where this problem originated
    private IPath filePath;
    // the line number of the problem in the file
    private int lineNumber;
    // the line column of the problem in the line
    private int columnNumber;
    
    /**
     * Points at the file as a whole: line and column default to 0.
     */
    public FileLocation(IPath filePath) {
    	this(filePath, 0, 0);
    }
    
    public FileLocation(IPath filePath, int lineNumber, int columnNumber) {
        this.filePath = filePath;
        this.lineNumber = lineNumber;
        this.columnNumber = columnNumber;
    }
    
    public IPath getFilePath() {
    	return filePath;
    }
    
    public int getLineNumber() {
    	return lineNumber;
    }
    
    public int getColumnNumber() {
    	return columnNumber;
    }
    
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		
		// A subclass such as StackFrame matches any FileLocation at the same path, line and
		// column, since only these three fields are compared.
		if (!(other instanceof FileLocation && (
				   Objects.equals(filePath, ((FileLocation) other).filePath)
				&& Objects.equals(lineNumber, ((FileLocation) other).lineNumber)
				&& Objects.equals(columnNumber, ((FileLocation) other).columnNumber)))) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(filePath, lineNumber, columnNumber);
	}
	
	// The path is written in its portable string form
    private void writeObject(ObjectOutputStream stream) throws IOException {
		// filePath must be non-null here, or serializing throws NullPointerException.
		stream.writeObject(filePath.toPortableString());
		stream.writeInt(lineNumber);
		stream.writeInt(columnNumber);
	}

    /**
     * Reads the values in the same order writeObject wrote them; changing the order in one method
     * without the other corrupts the fields.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		filePath = Path.fromPortableString((String) stream.readObject());
		lineNumber = stream.readInt();
		columnNumber = stream.readInt();
    }
}
