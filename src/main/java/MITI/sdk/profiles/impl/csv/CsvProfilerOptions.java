/*
 * Adds to the base profiler options a list of postponed profile entity references, stored and
 * returned as given.
 */
package MITI.sdk.profiles.impl.csv;

import MITI.sdk.profiles.MIRProfileEntity;
import MITI.sdk.profiles.ProfilerOptions;

import java.util.List;

public class CsvProfilerOptions extends ProfilerOptions {
    private List<MIRProfileEntity> postponedEntityReferences;

    public void setPostponedEntityReferences(List<MIRProfileEntity> references) {
        this.postponedEntityReferences = references;
    }

    public List<MIRProfileEntity> getPostponedEntityReferences() {
        return postponedEntityReferences;
    }
}
