/*
 * Contract for objects that fill their own fields from a DOM XML element.
 */
package ctrip.viewcache.save.xml;

import org.w3c.dom.Element;

public interface XmlInterface
{
    public void readFromXml(Element element);
}
