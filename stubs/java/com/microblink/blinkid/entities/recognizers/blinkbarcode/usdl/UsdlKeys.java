// Stand-in for the BlinkID SDK UsdlKeys (com.microblink.blinkid). BlinkID is a licensed camera SDK
// that no registry serves. Names the fields of a US driver's licence barcode (AAMVA PDF417) that the
// app reads through UsdlRecognizer.Result.getField; each key knows its AAMVA element ID.
package com.microblink.blinkid.entities.recognizers.blinkbarcode.usdl;

public enum UsdlKeys {
    /** "AAMVA" for an AAMVA card; made from the header, not from an element. */
    DocumentType(null),
    JurisdictionVehicleClass("DCA"),
    NamePrefix("DAF"),
    AddressPostalCode("DAK"),
    CountryIdentification("DCG"),
    AddressStreet2("DAH"),
    AddressJurisdictionCode("DAJ"),
    /** Height in inches; converted when the card gives centimetres. */
    HeightIn("DAU"),
    WeightPounds("DAW"),
    Veteran("DDL"),
    OrganDonor("DDK"),
    HairColor("DAZ"),
    EyeColor("DAY"),
    RaceEthnicity("DCL");

    private final String mElementId;

    UsdlKeys(String elementId) {
        mElementId = elementId;
    }

    String getElementId() {
        return mElementId;
    }
}
