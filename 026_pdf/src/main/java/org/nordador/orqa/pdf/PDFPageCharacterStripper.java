package org.nordador.orqa.pdf;

import java.awt.geom.GeneralPath;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.fontbox.util.BoundingBox;
import org.apache.pdfbox.contentstream.PDContentStream;
import org.apache.pdfbox.contentstream.operator.MissingOperandException;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdfwriter.ContentStreamWriter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.COSObjectable;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDCIDFont;
import org.apache.pdfbox.pdmodel.font.PDCIDFontType2;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDFontFactory;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType3Font;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.graphics.state.PDGraphicsState;
import org.apache.pdfbox.pdmodel.graphics.state.PDTextState;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;
import org.apache.pdfbox.text.TextPosition;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.Vector;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.text.common.LocationMappedCharSequence;
import org.nordador.orqa.text.common.TextChunk;

// Glyphs in PDFs are always rendered using glyph coordinate systems and there positions are transformed by matrizes
// therefore the appearance of each single PDF character is known by the PDFBox library and stored in TextPositions objects
// the idea is leverage the functionality of the PDFBox library to obtain the position and appearance of every character in the PDF
// by mirorring the logic of the PDFStreamEngine of the PDFBox library
public class PDFPageCharacterStripper {

    private static final org.nordador.orqa.core.Logger LOG = Logger.getLogger(PDFPageCharacterStripper.class);

    private final PDDocument document;
    private PDPage page;
    private List<Object> pageTokens;
    // keep track of forms so they can be updated when modifications are persisted
    // must keep track of form parents so that the updated version of the forms can be added as children of the parents
    private List<FormEntry> forms = new ArrayList<>();
    // forms whose content streams are currently being parsed, so that a form is not entered again from within itself
    private final Set<COSBase> formsInProgress = Collections.newSetFromMap(new IdentityHashMap<COSBase, Boolean>());
    // tokens of each stream parsed so far, so that every use of a form walks, and writes, the same tokens
    private final Map<COSBase, List<Object>> parsedTokens = new IdentityHashMap<>();
    // keep track of all extracted strings so that their characters can be updated when modifications are persisted
    private List<PDFString> strings = new ArrayList<>();
    // keeps track of latest text matrix
    private Matrix textMatrix;
    // keeps track of latest text line matrix
    private Matrix textLineMatrix;

    public PDFPageCharacterStripper(PDDocument document, PDPage page) throws IOException {
        this.document = document;
        this.page = page;
        // A page without contents leaves pageTokens null. It then yields no characters, and
        // commitChangesToPage leaves its contents alone.
        if (page.hasContents()) {
            pageTokens = parseContentStreamTokens(page, null, new PDGraphicsState(page.getCropBox()));
        }
    }

    public List<PDFBodyCharacter> getPDFCharacters() {
        // Characters come in content-stream order and are the same objects the strings hold, so
        // changes made to them are written by commitChangesToPage.
        List<PDFBodyCharacter> result = new ArrayList<>();
        for (PDFString string : strings) {
            result.addAll(string.getCharacters());
        }
        return result;
    }

    public void commitChangesToPage() throws IOException {
        // Update the individual strings that make up the page
        for (PDFString string : strings) {
            // The page and form token lists hold these same COSString objects, so strings must be
            // committed before any tokens are written, or the old bytes would be serialized.
            string.commitChanges();
        }
        if (pageTokens != null) {
            // update the forms in reverse order
            for (int i = forms.size() - 1; i >= 0; i--) {
                // A form is appended only after its own stream has been parsed, so a nested form
                // sits before the form that draws it. Walking backwards therefore handles outer
                // forms first.
                forms.get(i).updateForm();
            }
            // update the page tokens
            PDStream updatedStream = new PDStream(document);
            OutputStream out = updatedStream.createOutputStream();
            new ContentStreamWriter(out).writeTokens(pageTokens);
            page.setContents(updatedStream);
            out.close();
        }
    }

    // token parsing logic taken from PDFStreamEngine except the FormEntry is created
    // it maintains a stack of graphics states like in pdfbox
    private List<Object> parseContentStreamTokens(PDContentStream contentStream, PDResources parentResources, PDGraphicsState graphicsState) throws IOException {
        PDResources streamResources = contentStream.getResources() != null ? contentStream.getResources() : parentResources;
        Stack<PDGraphicsState> graphicsStateStack = new Stack<>();
        // Work on a clone so the stream's matrix and clip don't alter the caller's graphics state.
        // For a form, the caller's state is the state at its Do operator.
        graphicsStateStack.push(graphicsState.clone());
        graphicsState = graphicsStateStack.peek();
        // The form's own matrix, and below it its bbox clip, are applied on top of the inherited
        // state.
        graphicsState.getCurrentTransformationMatrix().concatenate(contentStream.getMatrix());
        if (contentStream.getBBox() != null) {
            GeneralPath clip = contentStream.getBBox().transform(graphicsState.getCurrentTransformationMatrix());
            graphicsState.intersectClippingPath(clip);
        }
        COSBase streamObject = ((COSObjectable) contentStream).getCOSObject();
        List<Object> tokens = parsedTokens.get(streamObject);
        if (tokens == null) {
            PDFStreamParser parser = new PDFStreamParser(contentStream);
            tokens = parser.getTokens();
            parser.parse();
            parsedTokens.put(streamObject, tokens);
        }
        List<Object> arguments = new ArrayList<Object>();
        for (int i = 0; i < tokens.size(); i++) {
            Object token = tokens.get(i);
            if (token instanceof Operator) {
                try {
                    // A failing operator is logged and skipped. The argument list is still reset
                    // below, so its operands don't carry over to the next operator.
                    handleStreamOperator(((Operator) token).getName(), arguments, streamResources, graphicsStateStack);
                } catch (IOException e) {
                    LOG.debug(e.getLocalizedMessage(), e);
                }
                arguments = new ArrayList<Object>();
            } else {
                // Indirect references are resolved here so that the class checks in
                // getValidArguments see the real operand type.
                Object argument = token instanceof COSObject ? ((COSObject) token).getObject() : token;
                arguments.add(argument);
            }
        }
        return tokens;
    }

    // character position logic following the PDFTextStripper class
    // returns the text position of the character shown at the text rendering matrix
    private TextPosition getCharacterPosition(Matrix textRenderingMatrix, PDFont font, int code, String unicode, Vector displacement, PDGraphicsState graphicsState) throws IOException {

        PDRectangle pageSize = page.getCropBox();

        // When the crop box starts at the origin no shift is needed. Otherwise positions are moved
        // so the crop box's lower-left corner becomes 0,0, matching the crop box width and height
        // passed to TextPosition.
        Matrix translateMatrix = pageSize.getLowerLeftX() == 0 && pageSize.getLowerLeftY() == 0 ? null
                : Matrix.getTranslateInstance(-pageSize.getLowerLeftX(), -pageSize.getLowerLeftY());

        float fontSize = graphicsState.getTextState().getFontSize();
        float horizontalScaling = graphicsState.getTextState().getHorizontalScaling() / 100f;
        BoundingBox bbox = font.getBoundingBox();
        // For example, a lower-left y of -65000 becomes -(-65000 + 65536) = -536.
        if (bbox.getLowerLeftY() < -32768) {
            // some fonts have a bogus bbox y-value, replace it with a "sane" one
            bbox.setLowerLeftY(-(bbox.getLowerLeftY() + 65536));
        }
        // 1/2 the bbox is used as the height
        float glyphHeight = bbox.getHeight() / 2;

        // sometimes the bbox has very high values, but CapHeight is OK
        PDFontDescriptor fontDescriptor = font.getFontDescriptor();
        if (fontDescriptor != null) {
            float capHeight = fontDescriptor.getCapHeight();
            // CapHeight replaces half the bbox height only when it is nonzero and either smaller
            // or the bbox gave zero.
            if (Float.compare(capHeight, 0) != 0
                    && (capHeight < glyphHeight || Float.compare(glyphHeight, 0) == 0)) {
                glyphHeight = capHeight;
            }
            // sometimes even CapHeight has very high value, but Ascent and Descent are ok
            float ascent = fontDescriptor.getAscent();
            float descent = fontDescriptor.getDescent();
            // For example, ascent 900 and descent -200 give (900 + 200) / 2 = 550.
            if (capHeight > ascent && ascent > 0 && descent < 0
                    && ((ascent - descent) / 2 < glyphHeight || Float.compare(glyphHeight, 0) == 0)) {
                glyphHeight = (ascent - descent) / 2;
            }
        }

        // transformPoint from glyph space -> text space
        float height = (font instanceof PDType3Font)
                ? font.getFontMatrix().transformPoint(0, glyphHeight).y
                : glyphHeight / 1000;

        float displacementX = displacement.getX();
        // the displacement of vertical characters doesn't provide a usable width,
        // so we have to calculate our own
        if (font.isVertical()) {
            // we don't know the exact width here.
            // ideally, the width should be provided by the font, but we don't have this.
            displacementX = font.getWidth(code) / 1000;

            // there may be an additional scaling factor for true type fonts
            TrueTypeFont ttf = null;
            if (font instanceof PDTrueTypeFont) {
                ttf = ((PDTrueTypeFont) font).getTrueTypeFont();
            } else if (font instanceof PDType0Font) {
                PDCIDFont cidFont = ((PDType0Font) font).getDescendantFont();
                if (cidFont instanceof PDCIDFontType2) {
                    ttf = ((PDCIDFontType2) cidFont).getTrueTypeFont();
                }
            }

            // For example, a TrueType font with 2048 units per em scales the width by 1000/2048,
            // about 0.49.
            if (ttf != null && ttf.getUnitsPerEm() != 1000) {
                displacementX *= (1000f / ttf.getUnitsPerEm());
            }
        }

        // (modified) combined displacement, this is calculated *without* taking the character
        // spacing and word spacing into account
        float tx = displacementX * fontSize * horizontalScaling;
        float ty = displacement.getY() * fontSize;
        // (modified) combined displacement matrix
        Matrix td = Matrix.getTranslateInstance(tx, ty);

        // Only the glyph's own displacement is applied, so dxDisplay is the glyph width without Tc
        // or Tw gaps.
        Matrix nextTextRenderingMatrix = td.multiply(textMatrix).multiply(graphicsState.getCurrentTransformationMatrix());

        // get the bounding box, pretend that the current character was drawn already
        float nextX = nextTextRenderingMatrix.getTranslateX();
        float nextY = nextTextRenderingMatrix.getTranslateY();
        float dxDisplay = nextX - textRenderingMatrix.getTranslateX();
        float dyDisplay = height * textRenderingMatrix.getScalingFactorY();

        //------------------------------------------------------------------------------
        // Calculate the width and height in text space.
        //

        // get glyph width to draw, this takes the font matrix into account
        float glyphSpaceToTextSpaceFactor = 1 / 1000f;
        if (font instanceof PDType3Font) {
            glyphSpaceToTextSpaceFactor = font.getFontMatrix().getScaleX();
        }

        float spaceWidthText = 0;
        try {
            // see what the space displacement should be
            spaceWidthText = font.getSpaceWidth() * glyphSpaceToTextSpaceFactor;
        } catch (Throwable exception) {
            LOG.warn(exception.getLocalizedMessage(), exception);
        }

        // The fallbacks run in order: the font's space width, then 80% of its average width, then
        // 1.0 text space unit.
        if (spaceWidthText == 0) {
            spaceWidthText = font.getAverageFontWidth() * glyphSpaceToTextSpaceFactor;
            // the average space width appears to be higher than necessary so make it smaller
            spaceWidthText *= .80f;
        }
        if (spaceWidthText == 0) {
            spaceWidthText = 1.0f; // if could not find font, use a generic value
        }

        // the space width is multiplied by the font size and the text scaling matrix and adjusted by the current software scale.
        float spaceWidthDisplay = spaceWidthText * textRenderingMatrix.getScalingFactorX();

        // use our value in the constructor
        Matrix translatedTextRenderingMatrix;
        if (translateMatrix == null) {
            translatedTextRenderingMatrix = textRenderingMatrix;
        } else {
            translatedTextRenderingMatrix = Matrix.concatenate(translateMatrix, textRenderingMatrix);
            nextX -= pageSize.getLowerLeftX();
            nextY -= pageSize.getLowerLeftY();
        }

        // The last argument is the font size in display units: size 1 with a text matrix scaling x
        // by 12 gives 12.
        return new TextPosition(page.getRotation(), pageSize.getWidth(), pageSize.getHeight(), translatedTextRenderingMatrix,
                nextX, nextY, Math.abs(dyDisplay), dxDisplay, Math.abs(spaceWidthDisplay), unicode, new int[]{code},
                font, fontSize, (int) (fontSize * textMatrix.getScalingFactorX()));
    }

    // shows the contents of the string at the text rendering matrix
    // must be invoked after the other proper PDGraphicsState stream arguments such as font and font size have been loaded into the graphicsstate stack's top
    private void addTextEntry(COSString cosString, PDGraphicsState graphicsState, Matrix textMatrix) throws IOException {
        // The textMatrix argument is advanced in place by each glyph, while getCharacterPosition
        // reads the field. Both must be the same object, as they are at every call here.
        PDTextState textState = graphicsState.getTextState();
        PDFont font = textState.getFont();
        if (font == null) {
            // Without a Tf a default font is used, so the string's bytes can still be split into
            // codes and positioned.
            font = PDFontFactory.createDefaultFont();
        }
        float fontSize = textState.getFontSize();
        float horizontalScaling = textState.getHorizontalScaling() / 100f;
        // The string is registered before its characters are read, so strings stay in drawing
        // order.
        PDFString pdfString = new PDFString(cosString);
        strings.add(pdfString);

        byte[] textBytes = cosString.getBytes(); // entire string will remain unchanged except for the characters replaced in this logic
        InputStream in = new ByteArrayInputStream(textBytes);

        int currentPosition = 0;
        while (in.available() > 0) {
            int codeStart = currentPosition;
            int code = font.readCode(in);
            // The bytes consumed by readCode decide the code length, for example one byte in a
            // simple font and often two in a Type0 font. charBytes is that exact slice, so a
            // committed string keeps the original encoding of untouched characters.
            currentPosition = textBytes.length - in.available();
            String unicode = font.toUnicode(code);
            // bytes for just the character at the current code position
            byte[] charBytes = Arrays.copyOfRange(textBytes, codeStart, currentPosition);

            // Text rendering matrix = [Tfs*Th 0 0 Tfs 0 Trise] x Tm x CTM. It is built fresh for
            // each glyph from the already advanced text matrix.
            Matrix textRenderingMatrix = new Matrix(fontSize * horizontalScaling, 0, 0,
                    fontSize, 0, textState.getRise())
                    .multiply(textMatrix)
                    .multiply(graphicsState.getCurrentTransformationMatrix());

            if (font.isVertical()) {
                // position vector, in text space
                Vector v = font.getPositionVector(code);
                textRenderingMatrix.translate(v);
            }

            // displacement vector, text space
            Vector charDisplacement = font.getDisplacement(code);

            TextPosition textPosition = getCharacterPosition(textRenderingMatrix, font, code, unicode, charDisplacement, graphicsState);
            float width = textPosition.getWidth();
            // a visible character without width gets the width of a space
            if (width == 0f && unicode != null && !unicode.trim().isEmpty()) {
                width = textPosition.getWidthOfSpace();
            }
            PDFBodyCharacter character = new PDFBodyCharacter(textPosition.getUnicode(), charBytes, font, textPosition.getX(), textPosition.getY(),
                    width, textPosition.getHeight(), textPosition.getWidthOfSpace());
            pdfString.addPDFCharacter(character);
            // word spacing
            float spaceWidth = (code == 32 && charBytes.length == 1) ? textState.getWordSpacing() : 0;
            // calculate text matrix according to the spec
            if (font.isVertical()) {
                textMatrix.concatenate(
                        Matrix.getTranslateInstance(0,
                                charDisplacement.getY() * fontSize
                                        + textState.getCharacterSpacing()
                                        + spaceWidth));
            } else {
                // Horizontal advance is (w0 * Tfs + Tc + Tw) * Th. For example, w0 0.5, size 10,
                // Tc 1, no word spacing and 100% scaling move the text matrix by 6 units.
                textMatrix.concatenate(
                        Matrix.getTranslateInstance(
                                (charDisplacement.getX() * fontSize
                                        + textState.getCharacterSpacing()
                                        + spaceWidth)
                                        * horizontalScaling,
                                0));
            }
        }
    }

    //operator logic taken from PDFStreamEngine
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<Object> getValidArguments(String operatorName, List<?> arguments, Class<?>... argumentClasses) throws MissingOperandException {
        // Operands are matched from the end of the list, so extra leading operands are ignored,
        // and the result keeps the order of argumentClasses. Too few operands or a type mismatch
        // throws MissingOperandException, which the token loop logs before going on.
        boolean valid = true;
        List<Object> validArguments = new LinkedList<>();
        if (arguments.size() < argumentClasses.length) {
            valid = false;
        }
        for (int i = 1; i <= argumentClasses.length && valid; i++) {
            Class<?> argumentClass = argumentClasses[argumentClasses.length - i];
            Object argument = arguments.get(arguments.size() - i);
            if (argumentClass.isAssignableFrom(argument.getClass())) {
                validArguments.add(0, argument);
            } else {
                valid = false;
            }
        }
        if (valid) {
            return validArguments;
        }
        throw new MissingOperandException(Operator.getOperator(operatorName), (List) arguments);
    }

    // operator logic taken from PDFStreamEngine except string adding logic and graphics stack are added
    private void handleStreamOperator(String operatorName, List<?> arguments, PDResources streamResources, Stack<PDGraphicsState> graphicsStateStack) throws IOException {
        PDGraphicsState graphicsState = graphicsStateStack.peek();
        switch (operatorName) {
            case "\"":
                arguments = getValidArguments(operatorName, arguments, COSNumber.class, COSNumber.class, COSString.class);
                // The " operator takes aw, ac and a string. Its parts run in that order: word
                // spacing, then character spacing, then the ' behaviour.
                handleStreamOperator("Tw", arguments.subList(0, 1), streamResources, graphicsStateStack);
                handleStreamOperator("Tc", arguments.subList(1, 2), streamResources, graphicsStateStack);
                handleStreamOperator("'", arguments.subList(2, 3), streamResources, graphicsStateStack);
                break;
            case "'":
                // new line with text
                handleStreamOperator("T*", null, streamResources, graphicsStateStack);
                // The T* call above passes null arguments, which the T* case never reads.
                handleStreamOperator("Tj", arguments, streamResources, graphicsStateStack);
                break;
            case "Q":
                // restore graphics state
                if (graphicsStateStack.size() > 1) {
                    graphicsStateStack.pop();
                }
                break;
            case "q":
                // save graphics state
                graphicsStateStack.push(graphicsState.clone());
                break;
            case "BT":
                // Each text object starts from the identity. Two matrices are kept because Td
                // moves relative to the line start, not to the current glyph position.
                textMatrix = new Matrix();
                textLineMatrix = new Matrix();
                break;
            case "Do":
                // invoke XObject
                arguments = getValidArguments(operatorName, arguments, COSName.class);
                COSName xObjectName = (COSName) arguments.get(0);
                PDXObject xObject = streamResources.getXObject(xObjectName);
                if (xObject instanceof PDFormXObject
                        // skip empty form streams
                        && xObject.getCOSObject().getLength() > 0) {
                    PDFormXObject form = (PDFormXObject) xObject;
                    COSBase formObject = form.getCOSObject();
                    // This is an identity set, so a form that draws itself, directly or through
                    // other forms, is skipped instead of recursing without end. The entry is
                    // removed afterwards, so the strings of a form drawn by several Do operators
                    // are collected once per use, each use with its own FormEntry over the same
                    // tokens.
                    if (formsInProgress.add(formObject)) {
                        try {
                            List<Object> formTokens = parseContentStreamTokens(form, streamResources, graphicsState);
                            forms.add(new FormEntry(form, xObjectName, streamResources, formTokens));
                        } finally {
                            formsInProgress.remove(formObject);
                        }
                    }
                }
                break;
            case "ET":
                // end text object
                textMatrix = null;
                textLineMatrix = null;
                break;
            case "T*":
                // next line with leading
                handleStreamOperator("Td",
                        Arrays.asList(new COSFloat(0), new COSFloat(-1F * graphicsState.getTextState().getLeading())),
                        streamResources, graphicsStateStack);
                break;
            case "TD":
                // move text position and set leading
                arguments = getValidArguments(operatorName, arguments, COSNumber.class, COSNumber.class);
                // set leading to negated y translation value
                handleStreamOperator("TL",
                        Arrays.asList(new COSFloat(-1F * ((COSNumber) arguments.get(1)).floatValue())),
                        streamResources, graphicsStateStack);
                // For example, TD 0 -14 sets the leading to 14 before moving, so a later T* moves
                // down 14 units again.
                handleStreamOperator("Td", arguments, streamResources, graphicsStateStack);
                break;
            case "TJ":
                arguments = getValidArguments(operatorName, arguments, COSArray.class);
                PDTextState textState = graphicsState.getTextState();
                for (COSBase obj : (COSArray) arguments.get(0)) {
                    if (obj instanceof COSNumber) {
                        // TJ numbers are thousandths of a text space unit and are subtracted from
                        // the position. For example, -250 at size 12 and 100% scaling moves the
                        // text matrix 3 units forward.
                        float adjustment = -1 * ((COSNumber) obj).floatValue() / 1000;
                        if (textState.getFont() != null && textState.getFont().isVertical()) {
                            textMatrix.concatenate(Matrix.getTranslateInstance(0, adjustment
                                    * textState.getFontSize()));
                        } else {
                            textMatrix.concatenate(Matrix.getTranslateInstance(
                                    adjustment * textState.getFontSize()
                                            * textState.getHorizontalScaling() / 100f, 0));
                        }
                    } else if (obj instanceof COSString) {
                        // The textMatrix field itself is passed and advanced in place, so later
                        // numbers and strings in the array continue from the end of this string.
                        addTextEntry((COSString) obj, graphicsState, textMatrix);
                    }
                }
                break;
            case "TL":
                arguments = getValidArguments(operatorName, arguments, COSNumber.class);
                graphicsState.getTextState().setLeading(((COSNumber) arguments.get(0)).floatValue());
                break;
            case "Tc":
                arguments = getValidArguments(operatorName, arguments, COSNumber.class);
                graphicsState.getTextState().setCharacterSpacing(((COSNumber) arguments.get(0)).floatValue());
                break;
            case "Td":
                arguments = getValidArguments(operatorName, arguments, COSNumber.class, COSNumber.class);
                // Outside BT/ET there is no text matrix, so a stray Td changes nothing. This also
                // covers Td reached through T*, TD, ' and ".
                if (textMatrix == null) {
                    break;
                }
                textLineMatrix.concatenate(new Matrix(1, 0, 0, 1, ((COSNumber) arguments.get(0)).floatValue(),
                        ((COSNumber) arguments.get(1)).floatValue()));
                // The text matrix restarts at the new line start, dropping any advance made by
                // glyphs on the previous line.
                textMatrix = textLineMatrix.clone();
                break;
            case "Tf":
                arguments = getValidArguments(operatorName, arguments, COSName.class, COSNumber.class);
                // Size and font live in the top graphics state, so q/Q save and restore them too.
                graphicsState.getTextState().setFontSize(((COSNumber) arguments.get(1)).floatValue());
                graphicsState.getTextState().setFont(streamResources.getFont((COSName) arguments.get(0)));
                break;
            case "Tj":
                arguments = getValidArguments(operatorName, arguments, COSString.class);
                addTextEntry((COSString) arguments.get(0), graphicsState, textMatrix);
                break;
            case "Tm":
                arguments = getValidArguments(operatorName, arguments, COSNumber.class, COSNumber.class,
                        COSNumber.class, COSNumber.class, COSNumber.class, COSNumber.class);
                textMatrix = new Matrix(((COSNumber) arguments.get(0)).floatValue(),
                        ((COSNumber) arguments.get(1)).floatValue(), ((COSNumber) arguments.get(2)).floatValue(),
                        ((COSNumber) arguments.get(3)).floatValue(), ((COSNumber) arguments.get(4)).floatValue(),
                        ((COSNumber) arguments.get(5)).floatValue());
                // Tm replaces both matrices rather than concatenating with them.
                textLineMatrix = textMatrix.clone();
                break;
            case "Tr":
                arguments = getValidArguments(operatorName, arguments, COSNumber.class);
                int renderingMode = ((COSNumber) arguments.get(0)).intValue();
                // An out-of-range rendering mode is ignored and the previous mode stays.
                if (renderingMode >= 0 && renderingMode < RenderingMode.values().length) {
                    graphicsState.getTextState().setRenderingMode(RenderingMode.fromInt(renderingMode));
                }
                break;
            case "Ts":
                arguments = getValidArguments(operatorName, arguments, COSNumber.class);
                graphicsState.getTextState().setRise(((COSNumber) arguments.get(0)).floatValue());
                break;
            case "Tw":
                arguments = getValidArguments(operatorName, arguments, COSNumber.class);
                graphicsState.getTextState().setWordSpacing(((COSNumber) arguments.get(0)).floatValue());
                break;
            case "Tz":
                arguments = getValidArguments(operatorName, arguments, COSNumber.class);
                graphicsState.getTextState().setHorizontalScaling(((COSNumber) arguments.get(0)).floatValue());
                break;
            case "cm":
                // concatenate matrix
                arguments = getValidArguments(operatorName, arguments, COSNumber.class, COSNumber.class,
                        COSNumber.class, COSNumber.class, COSNumber.class, COSNumber.class);
                Matrix concatMatrix = new Matrix(((COSNumber) arguments.get(0)).floatValue(),
                        ((COSNumber) arguments.get(1)).floatValue(),
                        ((COSNumber) arguments.get(2)).floatValue(),
                        ((COSNumber) arguments.get(3)).floatValue(),
                        ((COSNumber) arguments.get(4)).floatValue(),
                        ((COSNumber) arguments.get(5)).floatValue());
                graphicsState.getCurrentTransformationMatrix().concatenate(concatMatrix);
                break;
            case "gs":
                // set parameters from graphics state resource
                arguments = getValidArguments(operatorName, arguments, COSName.class);
                PDExtendedGraphicsState extenedGraphicsState = streamResources.getExtGState((COSName) arguments.get(0));
                if (extenedGraphicsState != null) {
                    extenedGraphicsState.copyIntoGraphicsState(graphicsState);
                }
                break;
            default:
                break;
        }
    }

    // a single character of a PDF string with its raw bytes, font and position on the page
    public static class PDFBodyCharacter extends TextChunk {

        private byte[] byteValue;
        // the font used to transform the value into its byte code counterpart
        private PDFont font;

        public PDFBodyCharacter(String unicode, byte[] byteValue, PDFont font, float x, float y, float width, float height, Float widthOfASpace) {
            super(unicode, x, y, width, height, widthOfASpace, null, null, false, false, false);
            this.byteValue = byteValue;
            this.font = font;
        }

        public void setUnicode(String character) throws IOException {
            // Only the bytes change here, encoded with this character's own font. They are what
            // PDFString.commitChanges writes, so encoding errors surface here rather than at
            // commit.
            byteValue = font.encode(character);
        }

        public char getCharacter() {
            String text = getStringValue();
            // Null or empty text yields character 0, for which every is* check is false. Only the
            // first char of a longer value is tested.
            return text == null || text.isEmpty() ? 0 : text.charAt(0);
        }

        public boolean isLetter() {
            return Character.isLetter(getCharacter());
        }

        public boolean isUppercase() {
            return Character.isUpperCase(getCharacter());
        }

        public boolean isDigit() {
            return Character.isDigit(getCharacter());
        }

        public boolean isAlphanumeric() {
            return isLetter() || isDigit();
        }

        public void setByteValue(byte[] byteValue) {
            this.byteValue = byteValue;
        }

        public byte[] getByteValue() {
            return byteValue;
        }

        public PDFont getFont() {
            return font;
        }

        @Override
        public String toString() {
            String fontName = font != null ? font.getName() : null;
            return String.format("PDF Character: '%s', Font: '%s', x: %f, y: %f", getStringValue(), fontName, getX(), getY());
        }

        public static List<PDFBodyCharacter> chunksToChars(List<TextChunk> word) {
            // Null in gives null out. wordToMappedCharSequence, wordToString and containsDigits
            // require a non-null list.
            if (word == null) {
                return null;
            }
            List<PDFBodyCharacter> result = new ArrayList<>();
            for (TextChunk chunk : word) {
                // Every chunk must be a PDFBodyCharacter, or the cast throws ClassCastException.
                result.add((PDFBodyCharacter) chunk);
            }
            return result;
        }

        public static LocationMappedCharSequence wordToMappedCharSequence(List<PDFBodyCharacter> word) {
            LocationMappedCharSequence result = new LocationMappedCharSequence();
            for (PDFBodyCharacter c : word) {
                result.append(c.getStringValue(), c);
            }
            return result;
        }

        public static List<PDFBodyCharacter> mappedCharSequenceToWord(LocationMappedCharSequence word) {
            if (word == null) {
                return null;
            }
            return chunksToChars(word.getTextChunks());
        }

        public static String wordToString(List<PDFBodyCharacter> word) {
            return wordToMappedCharSequence(word).toString();
        }

        public static boolean containsDigits(List<PDFBodyCharacter> word) {
            for (PDFBodyCharacter c : word) {
                if (c.isDigit()) {
                    return true;
                }
            }
            return false;
        }
    }

    // strings are text attached to a particular font and loses meaning if that font is ever changed
    // therefore keep track of the appearance of each individual character using font, size and position in page
    private static class PDFString {

        private final COSString cosString;
        // the bytes as parsed; a string that several uses of a form share is written only by a use that changed it
        private final byte[] parsedBytes;
        private final List<PDFBodyCharacter> characters = new LinkedList<>();

        public PDFString(COSString cosString) {
            this.cosString = cosString;
            this.parsedBytes = cosString.getBytes();
        }

        public void addPDFCharacter(PDFBodyCharacter character) {
            characters.add(character);
        }

        public List<PDFBodyCharacter> getCharacters() {
            return characters;
        }

        public void commitChanges() {
            // The bytes of all characters are joined in order. The string grows or shrinks when a
            // replacement encodes to a different length.
            ArrayList<Byte> bytes = new ArrayList<>();
            for (PDFBodyCharacter character : characters) {
                for (byte b : character.getByteValue()) {
                    bytes.add(b);
                }
            }
            byte[] result = new byte[bytes.size()];
            for (int i = 0; i < bytes.size(); i++) {
                result[i] = bytes.get(i);
            }
            if (!Arrays.equals(result, parsedBytes)) {
                cosString.setValue(result);
            }
        }
    }

    /**
     * A parsed form with the name and resources it was drawn from, so updateForm can put a
     * rewritten copy back under the same name.
     */
    private class FormEntry {

        private final PDFormXObject form;
        private final COSName name;
        private final PDResources formParentResources;
        private final List<Object> formTokens;

        public FormEntry(PDFormXObject form, COSName name, PDResources formParentResources, List<Object> formTokens) {
            this.form = form;
            this.name = name;
            this.formParentResources = formParentResources;
            this.formTokens = formTokens;
        }

        public void updateForm() throws IOException {
            PDStream updatedStream = new PDStream(document);
            OutputStream out = updatedStream.createOutputStream();
            new ContentStreamWriter(out).writeTokens(formTokens);
            PDFormXObject updatedForm = new PDFormXObject(updatedStream);
            // values taken from the original form must be added to the final form
            out.close();
            // The new form copies structure parents, bbox, form type, matrix and resources from
            // the original so it is placed and clipped the same way.
            updatedForm.setStructParents(form.getStructParents());
            updatedForm.setBBox(form.getBBox());
            updatedForm.setFormType(form.getFormType());
            updatedForm.setMatrix(form.getMatrix().createAffineTransform());
            updatedForm.setResources(form.getResources());
            // Other entries of the original form, such as a transparency group or optional
            // content, are carried over as well. Length and filters describe the new data.
            for (Map.Entry<COSName, COSBase> entry : form.getCOSObject().entrySet()) {
                COSName key = entry.getKey();
                if (!COSName.LENGTH.equals(key) && !COSName.FILTER.equals(key)
                        && !COSName.DECODE_PARMS.equals(key) && !updatedForm.getCOSObject().containsKey(key)) {
                    updatedForm.getCOSObject().setItem(key, entry.getValue());
                }
            }
            // Replacing the entry under the same name makes the parent's Do operator draw the
            // updated form.
            formParentResources.put(name, updatedForm);
        }
    }
}
