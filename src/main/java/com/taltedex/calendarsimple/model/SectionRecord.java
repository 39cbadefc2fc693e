/*
 * A card section with a heading, an item list, a primary and a secondary Info, and an expanded
 * flag. It has only getters, so its values come from code in this package writing the
 * package-private fields. Until then the references are null and expanded is false.
 */
package com.taltedex.calendarsimple.model;

import java.util.List;

public class SectionRecord extends Record {

    String heading;
    List<Info> items;
    Info primary, secondary;
    boolean expanded = false;

    public Info getPrimary() {
        return primary;
    }

    public Info getSecondary() {
        return secondary;
    }

    public List<Info> getItems() {
        return items;
    }

    public String getHeading() {
        return heading;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * One linked entry with an image URL, title, link and description. It has getters only, each
     * null until its field is written in this package.
     */
    public static class Info {
        String imageUrl, title, link, description;

        public String getDescription() {
            return description;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }
    }
}
