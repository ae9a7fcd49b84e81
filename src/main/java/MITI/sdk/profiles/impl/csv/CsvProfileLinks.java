/*
 * Indexes profile links by id, so that a CsvObject's link id can be resolved to its
 * CsvProfileLink.
 */
package MITI.sdk.profiles.impl.csv;

import java.util.HashMap;
import java.util.Map;

public class CsvProfileLinks
{
    private Map<Integer,CsvProfileLink> cache = new HashMap<Integer,CsvProfileLink>();
    
    public void add(CsvProfileLink profileLink)
    {
        // A later link with the same id replaces the earlier one.
        cache.put(profileLink.getId(), profileLink);
    }
    
    public CsvProfileLink get(Integer linkId)
    {
        CsvProfileLink profileLink = null;
        // A null link id, as left by a CsvObject with an empty LinkId cell, returns null without a
        // lookup; unknown ids also give null.
        if(linkId != null)
        {
            profileLink = cache.get(linkId);
        }
        return profileLink;
    }
}
