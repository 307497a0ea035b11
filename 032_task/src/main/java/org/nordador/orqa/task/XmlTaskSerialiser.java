/*
 * Reads and writes task models as XML through JAXB, and maps a character offset in a task file to
 * the number of the step that encloses it. Both reading paths share one StAX input factory with
 * DTD and external-entity support turned off. The offset lookup streams the XML and numbers step
 * elements from 1 in the order they open. It keeps a stack of open steps, so nested steps are
 * closed and tested innermost first.
 */
package org.nordador.orqa.task;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.eclipse.core.filesystem.IFileStore;

public class XmlTaskSerialiser implements ITaskSerialiser {
    /**
     * Records a step's number and the character span it covers in the file.
     */
    private class StepNode {
        private final int stepIndex;
        private final int startIndex;
        private int endIndex;
        public StepNode(int stepIndex, int startIndex) {
            this.stepIndex = stepIndex;
            this.startIndex = startIndex;
        }
        public int getStepIndex() {
            return stepIndex;
        }
        public void setEndIndex(int endIndex) {
            this.endIndex = endIndex;
        }
        /**
         * The span is half-open: startIndex is included and endIndex is excluded.
         */
        public boolean contains(int charOffset) {
        	if((startIndex <= charOffset) && (endIndex > charOffset)) return true;
            return false;
        }
    }
    public static final String SERIALIASATION_ID = "xml";
    
    private static final XMLInputFactory INPUT_FACTORY = createInputFactory();

    // Task files never need DTDs or external entities, so both are disabled.
    private static XMLInputFactory createInputFactory() {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        return factory;
    }

    public TaskModel deserialize(String data, IFileStore projectRoot) throws Exception {
        // The string is encoded as UTF-8 before parsing.
        return deserialize(new ByteArrayInputStream(data.getBytes("UTF-8")), projectRoot);
    }

    @Override
    public TaskModel deserialize(InputStream inputStream, IFileStore projectRoot) throws Exception {
        // A new JAXBContext is created on every call.
        JAXBContext context = JAXBContext.newInstance(
                TaskModel.class);
        Unmarshaller u = context.createUnmarshaller();
        return (TaskModel)u.unmarshal(INPUT_FACTORY.createXMLStreamReader(inputStream));
    }

    public byte[] serialize(TaskModel model, IFileStore projectRoot) throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
        JAXBContext context = JAXBContext.newInstance(
                TaskModel.class);
        Marshaller m = context.createMarshaller();
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        m.marshal(model, stream);
        return stream.toByteArray();
    }
    
    public int fileOffsetToStepNumber(int fileOffset, InputStream stepModelStream) throws Exception {
        // Step numbers start at 1 so that 0 can mean "no enclosing step".
        int stepIndex = 1;
        int regionStart = 0;
        int regionEnd = 0;
        Stack<StepNode> nodeStack = new Stack<StepNode>();
        XMLStreamReader xmlReader = INPUT_FACTORY.createXMLStreamReader(stepModelStream);
        while(xmlReader.hasNext()) {
            int xmlEventType = xmlReader.next();
            switch(xmlEventType) {
                case XMLStreamReader.START_ELEMENT: {
                    // regionStart holds the offset recorded at the previous element event. A
                    // step's span therefore begins at that earlier offset rather than at this one.
                    regionEnd = xmlReader.getLocation().getCharacterOffset();
                    if("step".equals(xmlReader.getLocalName())) {
                        StepNode node = new StepNode(stepIndex++, regionStart);
                        nodeStack.push(node);
                    }
                    regionStart = regionEnd;
                    continue;
                }
                case XMLStreamReader.END_ELEMENT: {
                    regionEnd = xmlReader.getLocation().getCharacterOffset();
                    if("step".equals(xmlReader.getLocalName())) {
                        // For well-formed XML, each step end tag pops the step that its matching
                        // start tag pushed.
                        StepNode node = nodeStack.pop();
                        node.setEndIndex(regionEnd);
                        // The first step that closes around the offset wins, which is the
                        // innermost one. For example, with outer step 1 spanning 10..200 and inner
                        // step 2 spanning 40..120, offset 50 returns 2, while offset 150 fails
                        // step 2's test and returns 1 when step 1 closes.
                        if(node.contains(fileOffset)) return node.getStepIndex();
                    }
                    regionStart = regionEnd;
                    continue;
                }
            }
        }
        // This is reached when no step span contains the offset, including documents that have no
        // steps at all.
        return 0;
    }
}
