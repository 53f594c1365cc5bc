/*
 * Lets download observers be attached to and detached from a subject.
 */
package cc.sylerel.framework.updateplugin.observer;

public interface ISubject {
    void registerObserver(IDownloadObserver observer);
    void removeObserver(IDownloadObserver observer);

}
