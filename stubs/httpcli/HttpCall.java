// Stand-in for the httpcli library's HttpCall, which no registry serves: a request whose answer is read as T.
package httpcli;

public interface HttpCall<T> {

    T execute() throws Exception;
}
