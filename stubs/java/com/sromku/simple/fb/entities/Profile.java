// Stand-in for the Facebook sign-in service's user profile: the account id,
// with empty e-mail and picture.
package com.sromku.simple.fb.entities;

import com.sromku.simple.fb.utils.Attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class Profile {

    /**
     * Only id, e-mail and picture exist here; the library's profile carries many more fields, such
     * as names.
     */
    private final String id;
    private final String email;
    private final String picture;

    public Profile(String id, String email, String picture) {
        this.id = id;
        this.email = email;
        this.picture = picture;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getPicture() {
        return picture;
    }

    public static class Properties {

        public static final String ID = "id";
        public static final String EMAIL = "email";
        public static final String PICTURE = "picture";

        private final Map<String, Attributes> fields;

        private Properties(Map<String, Attributes> fields) {
            this.fields = fields;
        }

        public static class Builder {

            private final Map<String, Attributes> fields = new LinkedHashMap<String, Attributes>();

            public Builder add(String property) {
                fields.put(property, null);
                return this;
            }

            public Builder add(String property, Attributes attributes) {
                fields.put(property, attributes);
                return this;
            }

            public Properties build() {
                return new Properties(new LinkedHashMap<String, Attributes>(fields));
            }
        }
    }
}
