/*
 * Holds one destination's address and position and serves two uses: comparing destinations by
 * content through getCompareString, and filtering a list by text through a lower-case search
 * string that is built once and cached.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * A navigation destination (POI or an additional destination of a stop).
 */
public class NavDest implements Serializable {

    private String name;
    private String label;
    private String contact;
    private String street;
    private String postcode;
    private String city;
    private String country;
    private Double lat;
    private Double lng;

    /**
     * Lower-case text of all shown fields, built by prepareDataForFiltering.
     */
    private String filterText;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getContact() {
        return contact;
    }

    public String getStreet() {
        return street;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public NavDest getCopy() {
        NavDest copy = new NavDest();
        copy.name = name;
        copy.label = label;
        copy.contact = contact;
        copy.street = street;
        copy.postcode = postcode;
        copy.city = city;
        copy.country = country;
        copy.lat = lat;
        copy.lng = lng;
        // The cached filter text is copied too, so the copy filters the same way without
        // rebuilding it.
        copy.filterText = filterText;
        return copy;
    }

    /**
     * All content fields joined, so two destinations with equal content give equal strings.
     */
    public String getCompareString() {
        // Null fields appear as the text "null" and coordinates in Double form, e.g. name "Depot",
        // lat 48.1 and all else null give "Depot|null|null|null|null|null|null|48.1|null".
        return name + "|" + label + "|" + contact + "|" + street + "|" + postcode + "|" + city + "|" + country + "|" + lat + "|" + lng;
    }

    /**
     * Null fields are left out; the newline after each field keeps a filter from matching across
     * the end of one field and the start of the next.
     */
    public void prepareDataForFiltering() {
        StringBuilder sb = new StringBuilder();
        for (String s : new String[]{name, label, contact, street, postcode, city, country}) {
            if (s != null) {
                sb.append(s.toLowerCase()).append('\n');
            }
        }
        filterText = sb.toString();
    }

    /**
     * True if any shown field contains the filter; the filter is expected in lower case.
     */
    public boolean containsFilter(String filter) {
        // Built on first use only, so the text reflects the fields as they were at that moment.
        if (filterText == null) {
            prepareDataForFiltering();
        }
        // A null filter matches every destination.
        return filter == null || filterText.contains(filter);
    }
}
