/*
 * Holds a query key and value, with no setters, and compares by both fields; equals and hashCode
 * accept null in either field.
 */
package pl.quanenex.epubreader.api.http;

public class HttpQueryParam {

    private String key;

    private Object value;

    public HttpQueryParam(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Calls toString on the value, so the value must not be null here.
     */
    public String getValueInStr() {
        return value.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;

        HttpQueryParam that = (HttpQueryParam) o;

        if (key != null ? !key.equals(that.key) : that.key != null) return false;
        if (value != null ? !value.equals(that.value) : that.value != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Example: key "a" with a null value gives 31 * 97 + 0 = 3007, since "a".hashCode() is 97.
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "HttpQueryParam{" +
                "key='" + key + '\'' +
                ", value=" + value +
                '}';
    }
}
