/*
 * Maps section names to streaming items read from an XML custom list file. The constructor parses
 * the file at once, and refresh parses it again. Each ListSection element becomes one map entry,
 * in document order, holding the items that MediaDescriptionParser builds from its Stream
 * elements.
 */
package com.telvanex.voplayerdemo.mediamgt;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MediaCustomListMapper implements MediasMapperInterface {

    private static final String TAG = "MediaCustomListMapper";
    private String customListFilePath;
    /**
     * Stays null until a parse finds at least one ListSection; a failed or empty parse leaves the
     * previous map in place.
     */
    private Map<String, List<MediaItem>> mappedMedias;

    public MediaCustomListMapper(String customListFilePath) {
        this.customListFilePath = customListFilePath;
        refresh();
    }

    @Override
    public Map<String, List<MediaItem>> getMappedMedias() {
        return mappedMedias;
    }

    @Override
    public void refresh() {
        parseCustomList();
    }

    private void parseCustomList() {

        // LinkedHashMap keeps sections in the order they appear in the file.
        Map<String, List<MediaItem>> tmpMap = new LinkedHashMap<>(0);
        try (InputStream is = new FileInputStream(new File(customListFilePath))) {

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(is);
            doc.getDocumentElement().normalize();
            NodeList sections = doc.getElementsByTagName("ListSection");
            int nbSections = sections.getLength();
            if (nbSections > 0) {
                for (int s = 0; s < nbSections; s++) {
                    Element sectionNode = (Element) sections.item(s);
                    String sectionName = sectionNode.getAttribute("name");
                    List<MediaItem> sectionList = new ArrayList<>(0);
                    // getElementsByTagName finds Stream elements at any depth inside the section,
                    // not only its direct children.
                    NodeList streams = sectionNode.getElementsByTagName("Stream");
                    int nbStreams = streams.getLength();
                    if (nbStreams > 0) {
                        for (int i = 0; i < nbStreams; i++) {
                            Element curElement = (Element) streams.item(i);
                            String streamName = curElement.getAttribute("name");
                            // Each stream is parsed with the vop_medias folder on external storage
                            // as its base path.
                            StreamingMediaItem mediaItem = MediaDescriptionParser.parseMediaItemFromXMLElement(curElement, streamName, Environment.getExternalStorageDirectory().getAbsolutePath() + "/vop_medias/");
                            if (mediaItem != null) sectionList.add(mediaItem);
                            else Log.e(TAG, "readMediaItemFromXMLDesc - No tag URL in directData");
                        }
                    }

                    // Sections with no parsed stream are left out, and a repeated section name
                    // replaces the earlier entry.
                    if (sectionList.size() > 0) {
                        tmpMap.put(sectionName, sectionList);
                    }
                }
                // The map is swapped in whole only after every section is read, so an exception
                // part way through keeps the old map.
                mappedMedias = tmpMap;
            }

        } catch (FileNotFoundException e) {
            // Each failure is only printed; callers see no error, and getMappedMedias returns the
            // previous map or null.
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

}
