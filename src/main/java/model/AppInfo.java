/*
 * An immutable name and link pair: both are set once in the constructor and only read through the
 * getters.
 */
package model;

/**
 * One promoted app of the promotion server's "data" list.
 */
public class AppInfo {

    private final String name;
    private final String link;

    public AppInfo(String name, String link) {
        this.name = name;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
