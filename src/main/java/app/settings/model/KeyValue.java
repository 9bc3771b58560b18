/*
 * Declares a read-only pair of a string key and value.
 */
package app.settings.model;

public interface KeyValue
{
    public String getKey();
    public String getValue();
}
