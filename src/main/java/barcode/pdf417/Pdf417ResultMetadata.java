/*
 * Plain mutable holder for metadata about one segment of a multi-segment PDF417 message; values
 * are filled in through setters and read from the public fields, with no checks between them.
 */
package barcode.pdf417;

public final class Pdf417ResultMetadata {
    public int segmentIndex;
    public String fileId;
    public int[] optionalData;
    public boolean lastSegment;
    /**
     * segmentCount, timestamp, fileSize and checksum start at -1 until a setter stores a value,
     * while segmentIndex starts at 0 and lastSegment at false.
     */
    public int segmentCount = -1;
    public String sender;
    public String addressee;
    public String fileName;
    public long timestamp = -1;
    public long fileSize = -1;
    public int checksum = -1;

    public String getFileId() {
        return fileId;
    }

    public boolean isLastSegment() {
        return lastSegment;
    }

    public void setAddressee(String addressee) {
        this.addressee = addressee;
    }

    public void setChecksum(int checksum) {
        this.checksum = checksum;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLastSegment(boolean lastSegment) {
        this.lastSegment = lastSegment;
    }

    @Deprecated
    public void setOptionalData(int[] optionalData) {
        // Keeps the caller's array itself, so later changes to that array show through here.
        this.optionalData = optionalData;
    }

    public void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
    }

    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
