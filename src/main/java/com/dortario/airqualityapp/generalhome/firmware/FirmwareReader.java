/*
 * Loads the firmware bundled in the app's assets for each device type and caches one per-zone
 * binary map per type. For a type, version.xml in the type's firmware folder is parsed into
 * per-zone version entries. Each zone's file is then opened twice: once for its 8-byte header
 * after a 4-byte offset, and once for all its bytes. The three per-zone maps are combined into one
 * FirmwareBinary per zone. Any failure along the way yields a map holding only a null binary for
 * zone A, and that result is cached just like a complete one.
 */
package com.dortario.airqualityapp.generalhome.firmware;

import android.content.res.AssetManager;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.firmware.components.FirmwareBinary;
import com.dortario.airqualityapp.generalhome.firmware.components.FirmwareBlocks;
import com.dortario.airqualityapp.generalhome.firmware.components.FirmwareHeader;
import com.dortario.airqualityapp.generalhome.firmware.components.FirmwareVersion;
import com.dortario.airqualityapp.generalhome.firmware.components.NullFirmwareBinary;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads firmware from /assets.  This class is for reading all firmware found in assets.
 */
public class FirmwareReader {
  private static final String TAG = "FWVersionReader";
  /**
   * Together these place the header at file bytes 4 through 11.
   */
  private static final int HEADER_OFFSET = 4;
  private static final int HEADER_LENGTH = 8;
  private final AssetManager mAssetManager;
  /**
   * Filled by read(DeviceType) and never cleared, so each device type's assets are read at most
   * once per reader.
   */
  private Map<DeviceType, FirmwareBinaryMap> mFirmwareDeviceTypeMap = new HashMap<>();

  public FirmwareReader(AssetManager assets) {
    mAssetManager = Preconditions.checkNotNull(assets);
  }

  /**
   * Returns the cache field itself rather than a copy, so callers see later additions.
   */
  public Map<DeviceType, FirmwareBinaryMap> readAll() {
    for (DeviceType deviceType : DeviceType.values()) {
      read(deviceType);
    }
    return mFirmwareDeviceTypeMap;
  }

  public FirmwareBinaryMap read(DeviceType deviceType) {
    if (mFirmwareDeviceTypeMap.get(deviceType) == null) {
      FirmwareBinaryMap map = read(deviceType.firmwareLocation());
      mFirmwareDeviceTypeMap.put(deviceType, map);
    }
    return mFirmwareDeviceTypeMap.get(deviceType);
  }

  private FirmwareBinaryMap read(String assetDir) {
    FirmwareBinaryMap binaryMap = new FirmwareBinaryMap();

    try {
      // If a zone has no slot in version.xml, its lookup below returns null, and readHeader throws
      // NullPointerException, which the catch turns into the zone A fallback.
      Map<Zone, FirmwareVersion> versionMap = readVersion(assetDir);

      Map<Zone, FirmwareHeader> headerMap = readHeader(versionMap);

      Map<Zone, FirmwareBlocks> blocksMap = readBlocks(versionMap);

      // Every Zone value gets a binary, built from that zone's version, header and blocks.
      for (Zone zone : Zone.values()) {
        FirmwareVersion version = versionMap.get(zone);
        FirmwareHeader header = headerMap.get(zone);
        FirmwareBlocks blocks = blocksMap.get(zone);
        FirmwareBinary binary = new FirmwareBinary(version, header, blocks);
        binaryMap.put(zone, binary);
      }

    } catch (Exception e) {
      // Fall back to a null binary for zone A when the firmware can't be read
      binaryMap.put(Zone.A, new NullFirmwareBinary(assetDir));
    }

    return binaryMap;
  }

  private Map<Zone, FirmwareVersion> readVersion(String assetDir)
      throws IOException, ParserConfigurationException, SAXException {
    Map<Zone, FirmwareVersion> fwVersionMap = new HashMap<>();
    InputStream is = mAssetManager.open(assetDir + "/version.xml");
    Document doc;
    try {
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      dbFactory.setExpandEntityReferences(false);
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      doc = dBuilder.parse(is);
    } finally {
      is.close();
    }
    // Merges adjacent text nodes so that getTextContent returns each value whole.
    doc.getDocumentElement().normalize();

    // Each slot element describes one zone, with a zone attribute and file, majorVersion,
    // minorVersion and revision children.
    NodeList nList = doc.getElementsByTagName("slot");

    for (int temp = 0; temp < nList.getLength(); temp++) {
      Node nNode = nList.item(temp);
      if (nNode.getNodeType() == Node.ELEMENT_NODE) {
        Element element = (Element) nNode;
        // The file path is relative to the asset folder, e.g. file a.bin in folder fw gives
        // fw/a.bin.
        FirmwareVersion fwVersion = new FirmwareVersion(
            getZone(element),
            assetDir + "/" + getFileName(element),
            getMajorVersion(element),
            getMinorVersion(element),
            getRevision(element));
        // A later slot for the same zone replaces an earlier one.
        fwVersionMap.put(fwVersion.zone(), fwVersion);
      }
    }
    return fwVersionMap;
  }

  private Map<Zone, FirmwareBlocks> readBlocks(Map<Zone, FirmwareVersion> fwVersionMap)
      throws IOException {
    Map<Zone, FirmwareBlocks> blocksMap = new HashMap<>();
    for (Zone zone : Zone.values()) {
      // The whole file is loaded into memory; a zone with no version entry throws
      // NullPointerException when its path is read.
      FirmwareVersion fwVersion = fwVersionMap.get(zone);
      InputStream is = null;
      try {
        is = mAssetManager.open(fwVersion.filePath());
        byte[] blocks = ByteStreams.toByteArray(is);
        blocksMap.put(zone, new FirmwareBlocks(zone, blocks));
      } finally {
        if (null != is) {
          try {
            is.close();
          } catch (IOException e) {
            // A failure while closing is only printed and does not stop the remaining zones.
            e.printStackTrace();
          }
        }
      }
    }

    return blocksMap;
  }

  private Map<Zone, FirmwareHeader> readHeader(Map<Zone, FirmwareVersion> fwVersionMap)
      throws IOException {
    Map<Zone, FirmwareHeader> headerMap = new HashMap<Zone, FirmwareHeader>();
    for (Zone zone : Zone.values()) {
      // discard the first 4 bytes, the data after this contains header information
      byte[] headerBytes = new byte[HEADER_LENGTH];
      InputStream is = null;
      FirmwareVersion fwVersion = fwVersionMap.get(zone);

      try {
        is = mAssetManager.open(fwVersion.filePath());
        // Skip forward 4 bytes -- the header is offset at this point
        if (is.skip(HEADER_OFFSET) != HEADER_OFFSET) {
          throw new IOException("Skipped offset is not " + HEADER_OFFSET);
        }
        // Exactly 8 bytes must come back from this single read, so a file shorter than 12 bytes
        // fails either here or at the skip check.
        if (is.read(headerBytes, 0, HEADER_LENGTH) != HEADER_LENGTH) {
          throw new IOException("Invalid header length read");
        }
      } finally {
        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }

      // Reached only after both checks pass and the stream is closed; a thrown IOException ends
      // the whole loop.
      headerMap.put(zone, new FirmwareHeader(zone, headerBytes));
    }

    return headerMap;
  }

  /**
   * Any attribute other than exactly "A", including a missing one, which DOM returns as "", maps
   * to Zone.B.
   */
  private Zone getZone(Element element) {
    String zone = element.getAttribute("zone");
    if ("A".equals(zone)) {
      return Zone.A;
    }
    return Zone.B;
  }

  /**
   * Uses the first file child; if there is none, item(0) is null and the resulting
   * NullPointerException leads to the null-binary fallback.
   */
  private String getFileName(Element element) {
    return element.getElementsByTagName("file").item(0).getTextContent();
  }

  private int getMajorVersion(Element element) {
    // Text that is not a plain integer, such as " 2" with a leading space, throws
    // NumberFormatException, which is also caught by read(String).
    return Integer.valueOf(element.getElementsByTagName("majorVersion").item(0).getTextContent());
  }

  private int getMinorVersion(Element element) {
    return Integer.valueOf(element.getElementsByTagName("minorVersion").item(0).getTextContent());
  }

  private int getRevision(Element element) {
    return Integer.valueOf(element.getElementsByTagName("revision").item(0).getTextContent());
  }
}
