// Stand-in for the BlinkID SDK UsdlRecognizer (com.microblink.blinkid). BlinkID is a licensed camera
// SDK that no registry serves. This recognizer parses the text of a US driver's licence PDF417 barcode
// (AAMVA: "@\n\x1e\rANSI " header, subfile designators, then "DL" elements such as DCS last name,
// DAC first name, DBB birth date) that a run hands to RecognizerRunnerView.scan(String).
package com.microblink.blinkid.entities.recognizers.blinkbarcode.usdl;

import com.microblink.blinkid.entities.recognizers.Recognizer;
import com.microblink.blinkid.results.date.DateResult;

import java.util.HashMap;

public class UsdlRecognizer extends Recognizer {

    /**
     * Fields of the last licence read. Every getter gives "" for an element the card does not have.
     */
    public static class Result extends Recognizer.Result {

        private final String mDocumentType;
        private final HashMap<String, String> mElements;

        Result(String documentType, HashMap<String, String> elements) {
            mDocumentType = documentType;
            mElements = elements;
        }

        private String element(String id) {
            String value = mElements.get(id);
            return value == null ? "" : value;
        }

        /**
         * The first of the elements that is present and not empty.
         */
        private String element(String id, String olderId) {
            String value = element(id);
            return value.length() > 0 ? value : element(olderId);
        }

        public String getField(UsdlKeys key) {
            switch (key) {
                case DocumentType:
                    return mDocumentType;
                case HeightIn:
                    return heightInInches(element("DAU"));
                default:
                    return element(key.getElementId());
            }
        }

        /**
         * DAU is a number and a unit, e.g. "070 IN" or "178 cm"; older cards write feet and inches,
         * e.g. "5-10".
         */
        private static String heightInInches(String height) {
            String text = height.trim().toLowerCase();
            if (text.length() == 0) {
                return "";
            }
            try {
                if (text.matches("\\d+-\\d+")) {
                    String[] parts = text.split("-");
                    return String.valueOf(Integer.parseInt(parts[0]) * 12 + Integer.parseInt(parts[1]));
                }
                String number = text.replaceAll("[^0-9]", "");
                int value = Integer.parseInt(number);
                if (text.endsWith("cm")) {
                    return String.valueOf(Math.round(value / 2.54));
                }
                return String.valueOf(value);
            } catch (NumberFormatException e) {
                return "";
            }
        }

        public String getDocumentNumber() {
            return element("DAQ");
        }

        public String getVehicleClass() {
            return element("DCA");
        }

        public String getRestrictions() {
            return element("DCB");
        }

        public String getEndorsements() {
            return element("DCD");
        }

        /**
         * DAC; cards of the 2000 standard give first and middle names together in DCT.
         */
        public String getFirstName() {
            String first = element("DAC");
            if (first.length() == 0) {
                first = element("DCT").split("[, ]+", 2)[0];
            }
            return first;
        }

        public String getLastName() {
            return element("DCS", "DAB");
        }

        public String getMiddleName() {
            String middle = element("DAD");
            if (middle.length() == 0 && element("DAC").length() == 0) {
                String[] given = element("DCT").split("[, ]+", 2);
                if (given.length > 1) {
                    middle = given[1];
                }
            }
            return middle;
        }

        public String getNameSuffix() {
            return element("DCU", "DAE");
        }

        public String getStreet() {
            return element("DAG");
        }

        public String getCity() {
            return element("DAI");
        }

        /**
         * As on the card: "1" male, "2" female, "9" not specified (older cards: "M", "F").
         */
        public String getSex() {
            return element("DBC");
        }

        public DateResult getDateOfExpiry() {
            return new DateResult(element("DBA"));
        }

        public DateResult getDateOfIssue() {
            return new DateResult(element("DBD"));
        }

        public DateResult getDateOfBirth() {
            return new DateResult(element("DBB"));
        }
    }

    private Result mResult = new Result("", new HashMap<String, String>());

    @Override
    public Result getResult() {
        return mResult;
    }

    /**
     * Header: "@", LF, RS, CR, file type ("ANSI " or "AAMVA"), 6-digit issuer number, 2-digit
     * AAMVA version, 2-digit jurisdiction version (not in version 01), 2-digit number of entries;
     * then per entry a subfile type (2), offset (4) and length (4). Each subfile starts with its
     * type and holds LF-separated elements (3-character ID, then the value), ending in CR.
     */
    @Override
    public boolean recognizeBarcode(String text) {
        if (text == null || !text.startsWith("@") || text.length() < 21) {
            return false;
        }
        String fileType = text.substring(4, 9);
        HashMap<String, String> elements = new HashMap<String, String>();
        try {
            int version = Integer.parseInt(text.substring(15, 17));
            int entriesAt = version <= 1 ? 17 : 19;
            int entries = Integer.parseInt(text.substring(entriesAt, entriesAt + 2));
            int designatorsEnd = entriesAt + 2 + entries * 10;
            for (int i = 0; i < entries; i++) {
                int at = entriesAt + 2 + i * 10;
                String type = text.substring(at, at + 2);
                int offset = Integer.parseInt(text.substring(at + 2, at + 6));
                // Offsets are often miscounted by issuers; fall back to finding the type.
                int start = text.startsWith(type, offset) ? offset : text.indexOf(type, designatorsEnd);
                if (start < 0) {
                    continue;
                }
                int end = text.indexOf('\r', start);
                if (end < 0) {
                    end = text.length();
                }
                for (String line : text.substring(start + 2, end).split("\n")) {
                    if (line.length() >= 3 && !elements.containsKey(line.substring(0, 3))) {
                        elements.put(line.substring(0, 3), line.substring(3).trim());
                    }
                }
            }
        } catch (RuntimeException e) {
            // NumberFormatException or a header shorter than its entries say: not a licence.
            return false;
        }
        if (elements.isEmpty()) {
            return false;
        }
        String documentType = fileType.equals("ANSI ") || fileType.equals("AAMVA") ? "AAMVA" : fileType.trim();
        mResult = new Result(documentType, elements);
        return true;
    }
}
