/*
 * Lists archive and container formats, each with the method name it is known by. toString returns
 * that name, and findByName maps a name back to a constant, falling back to DUMMY.
 */
package net.renvivel.androxplorer.archives;

public enum ArchiveFormat {
    APM("APM"), ARJ("Arj"), BZIP2("BZIP2"), CPIO("Cpio"), CRAMFS("CramFS"), DEB("Deb"), DMG("Dmg"), ELF("ELF"), FAT(
            "FAT"), FLV("FLV"), GZIP("gzip"), LZH("Lzh"), LZMA("Lzma"), LZMA86("Lzma86"), MachO("MachO"), MBR(
            "MBR"), MSLZ("MsLZ"), MUB("Mub"), NTFS("NTFS"), PE("PE"), PPMD("Ppmd"), RPM("Rpm"), SPLIT(
            "Split"), SQUASHFS("SquashFS"), SWFC("SWFc"), SWF("SWF"), VHD("VHD"), XAR("Xar"), XZ("xz"), Z(
            "Z"), CAB("Cab"), CHM("Chm"), COMPOUND("Compound"), HFS("HFS"), ISO("Iso"), NSIS("Nsis"), RAR(
            "Rar"), TAR("tar"), UDF("Udf"), WIM("wim"), ZIP("Zip"), SEVEN_ZIP("7z"), DUMMY("Dum");

    private String methodName;

    private ArchiveFormat(String name) {
        this.methodName = name;
    }

    public final String getMethodName() {
        return this.methodName;
    }

    @Override
    public final String toString() {
        return this.methodName;
    }

    /**
     * Scans from the last constant to the first and compares case-insensitively, so "ZIP" returns
     * ZIP and an unknown name returns DUMMY.
     */
    public static ArchiveFormat findByName(String name) {
        for (int i = ArchiveFormat.values().length - 1; i != -1; i--) {
            if (ArchiveFormat.values()[i].methodName.compareToIgnoreCase(name) == 0)
                return ArchiveFormat.values()[i];
        }
        return DUMMY;
    }

}
