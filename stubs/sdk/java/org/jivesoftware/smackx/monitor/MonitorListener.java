// Stand-in for the maker's Smack addition org.jivesoftware.smackx.monitor.MonitorListener (part of
// a Smack fork served by no registry; stock Smack 4.2.4 is on the class path): told of a message
// the MonitorManager could not get through.
package org.jivesoftware.smackx.monitor;

import org.jivesoftware.smack.packet.Message;

public interface MonitorListener {
    void sendMessageFail(Message message);
}
