// Small stand-in for the HBC classification client (com.syrovia.hbc), written from its callers.
package com.syrovia.hbc.common.xml.web;

import com.syrovia.hbc.common.ClassificationFeature;

import java.util.List;

public class HBCOnlineClassificationResponse {
    private final List<ClassificationFeature> result;

    public HBCOnlineClassificationResponse(List<ClassificationFeature> result) { this.result = result; }

    public List<ClassificationFeature> getClassificationResult() { return result; }
}
