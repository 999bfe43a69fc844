#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

1. Unpacks each AAR in target/aars: its classes onto target/classes (test-only AARs onto
   target/test-classes), its res/, R.txt and package name into target/aar/NAME.
2. Rewrites copies of the library resources so that Debian's aapt (v1, API 29 framework) reads them.
3. Compiles src/main/res with the library resources by aapt into target/resources.ap_, with the
   app's R in target/build-src and an R for each library package from its R.txt.
4. Points Robolectric at the resource apk (com/android/tools/test_config.properties).
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
# RES_OUT: where the resource apk, R.txt and R sources go (default: the Maven build's own places).
OUT = os.environ.get("RES_OUT", T)
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
TEST_ONLY = ("monitor-", "espresso-", "junit-", "core-1.7", "runner-")
APP_PACKAGE = "com.dravadex.pro"


def unpack():
    for aar in sorted(glob.glob(os.path.join(T, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(T, "aar", name)
        if os.path.exists(os.path.join(out, ".done")):
            continue
        os.makedirs(out, exist_ok=True)
        classes = os.path.join(T, "aar-test-classes" if name.startswith(TEST_ONLY) else "aar-classes")
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry.startswith("res/") or entry in ("R.txt", "AndroidManifest.xml"):
                    z.extract(entry, out)
                elif entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    z.extract(entry, out)
                    with zipfile.ZipFile(os.path.join(out, entry)) as jar:
                        for member in jar.namelist():
                            if not member.startswith("META-INF/") or member.endswith(".kotlin_module"):
                                jar.extract(member, classes)
        open(os.path.join(out, ".done"), "w").close()


def copy_classes():
    for src, dst in (("aar-classes", "classes"), ("aar-test-classes", "test-classes")):
        if os.path.isdir(os.path.join(T, src)):
            shutil.copytree(os.path.join(T, src), os.path.join(T, dst), dirs_exist_ok=True)


def library_package(d):
    manifest = os.path.join(d, "AndroidManifest.xml")
    if not os.path.exists(manifest):
        return None
    m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
    return m.group(1) if m else None


def rewrite_res(src, dst):
    """Copies a library's res with the rewrites that aapt v1 needs."""
    if os.path.exists(dst):
        shutil.rmtree(dst)
    shutil.copytree(src, dst)
    macros = {}
    for path in glob.glob(os.path.join(dst, "values*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[m.group(1)] = m.group(2).strip()
    for path in glob.glob(os.path.join(dst, "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<id name="([^"]+)">[^<]*</id>', r'<item type="id" name="\1"/>', new)
        new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
        new = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", new)
        new = re.sub(r'<dimen (name="[^"]+")>([-\d.]+%p?)</dimen>', r'<item \1 type="dimen" format="fraction">\2</item>', new)
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", new)
        new = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), new)
        if os.path.basename(os.path.dirname(path)).startswith("layout"):
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


def android_ids():
    """Real ids of the framework names newer than API 29, read from the android-all jar."""
    jar = glob.glob(os.path.expanduser("~/.m2/repository/org/robolectric/android-all/*/android-all-*.jar"))[0]
    ids = {}
    for kind in ("attr", "color", "style", "dimen", "string", "drawable", "id"):
        out = subprocess.run(["javap", "-constants", "-cp", jar, "android.R$" + kind],
                             capture_output=True, text=True).stdout
        for m in re.finditer(r"int (\w+) = (-?\d+);", out):
            ids[(kind, m.group(1))] = int(m.group(2))
    return ids


def extra_framework(missing):
    """An apk of package android that pins the missing framework names to their real ids."""
    d = os.path.join(OUT, "framework-extra")
    apk = os.path.join(OUT, "framework-extra.apk")
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(os.path.join(d, "res", "values"))
    ids = android_ids()
    values, publics = [], []
    for kind, name in sorted(missing):
        if (kind, name) not in ids:
            continue
        rid = ids[(kind, name)]
        if kind == "attr":
            values.append(f'<attr name="{name}" format="float|color|reference|dimension|integer|boolean|string|enum|flags"/>')
        elif kind == "color":
            values.append(f'<color name="{name}">#ff000000</color>')
        elif kind == "style":
            values.append(f'<style name="{name}"/>')
        elif kind == "dimen":
            values.append(f'<dimen name="{name}">0dp</dimen>')
        elif kind == "string":
            values.append(f'<string name="{name}">{name}</string>')
        elif kind == "drawable":
            values.append(f'<drawable name="{name}">#00000000</drawable>')
        else:
            values.append(f'<item type="id" name="{name}"/>')
        publics.append(f'<public type="{kind}" name="{name}" id="0x{rid & 0xffffffff:08x}"/>')
    open(os.path.join(d, "res", "values", "values.xml"), "w").write(
        "<resources>\n" + "\n".join(values) + "\n</resources>\n")
    open(os.path.join(d, "res", "values", "public.xml"), "w").write(
        "<resources>\n" + "\n".join(publics) + "\n</resources>\n")
    open(os.path.join(d, "AndroidManifest.xml"), "w").write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    subprocess.run(["aapt", "package", "-f", "-x", "-M", os.path.join(d, "AndroidManifest.xml"),
                    "-S", os.path.join(d, "res"), "-F", apk], check=True)
    return apk


def aapt(libs, extra):
    res_dirs = [os.path.join(ROOT, "src", "main", "res")] + [os.path.join(d, "res-fixed") for d in libs]
    rdir = os.path.join(OUT, "r-txt")
    os.makedirs(rdir, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src", "main", "AndroidManifest.xml"),
           "-I", FRAMEWORK] + (["-I", extra] if extra else [])
    for d in res_dirs:
        if os.path.isdir(d):
            cmd += ["-S", d]
    assets = os.path.join(ROOT, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-J", os.path.join(OUT, "build-src"), "-F", os.path.join(OUT, "resources.ap_"),
            "--output-text-symbols", rdir]
    return subprocess.run(cmd, capture_output=True, text=True)


def framework_names_used(libs):
    """The framework names that the resources use and API 29's framework-res lacks."""
    dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    have = set(re.findall(r" android:(\w+)/(\w+):", dump))
    used = set()
    dirs = [os.path.join(d, "res-fixed") for d in libs] + [os.path.join(ROOT, "src", "main", "res")]
    for d in dirs:
        for path in glob.glob(os.path.join(d, "*", "*.xml")):
            text = open(path, encoding="utf-8").read()
            used |= set(re.findall(r"[@?]android:(\w+)/(\w+)", text))
            used |= {("attr", n) for n in re.findall(r"\?android:(\w+)[\"<]", text)}
            used |= {("attr", n) for n in re.findall(r'name="android:(\w+)"', text)}
            used |= {("attr", n) for n in re.findall(r"\sandroid:(\w+)=", text)}
    return {u for u in used if u not in have and u[0] != "attr" or ("attr", u[1]) not in have and u[0] == "attr"}


def missing_framework_names(stderr):
    names = set()
    for m in re.finditer(r"No resource (?:found that matches the given name|identifier found for attribute)"
                         r"[^']*'([^']+)'", stderr):
        ref = m.group(1)
        m2 = re.match(r"(?:@|\?)?android:(\w+)/(\w+)", ref) or re.match(r"(\w+) 'android:(\w+)", ref)
        if m2:
            names.add((m2.group(1), m2.group(2)))
    for m in re.finditer(r"No resource found that matches the given name: (\w+) '@?android:(\w+)'", stderr):
        names.add((m.group(1), m.group(2)))
    for m in re.finditer(r"No resource found that matches the given name \(at '[^']+' with value '@android:(\w+)/(\w+)'\)", stderr):
        names.add((m.group(1), m.group(2)))
    for m in re.finditer(r"No resource identifier found for attribute '(\w+)' in package 'android'", stderr):
        names.add(("attr", m.group(1)))
    for m in re.finditer(r"Attribute \"android:(\w+)\" not found", stderr):
        names.add(("attr", m.group(1)))
    return names


def write_library_r(libs):
    merged = {}
    for line in open(os.path.join(OUT, "r-txt", "R.txt"), encoding="utf-8"):
        parts = line.split(" ", 3)
        if len(parts) == 4:
            merged[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    done = {APP_PACKAGE}
    for d in libs:
        pkg = library_package(d)
        rtxt = os.path.join(d, "R.txt")
        if not pkg or pkg in done or not os.path.exists(rtxt):
            continue
        done.add(pkg)
        types = {}
        for line in open(rtxt, encoding="utf-8"):
            parts = line.split(" ", 3)
            if len(parts) == 4 and (parts[1], parts[2]) in merged:
                kind, value = merged[(parts[1], parts[2])]
                types.setdefault(parts[1], []).append((kind, parts[2], value))
        out = ["package %s;\n\npublic final class R {" % pkg]
        for t, entries in sorted(types.items()):
            out.append("  public static final class %s {" % t)
            for kind, name, value in entries:
                if kind == "int[]":
                    out.append("    public static final int[] %s = %s;" % (name, value))
                else:
                    out.append("    public static final int %s = %s;" % (name, value))
            out.append("  }")
        out.append("}\n")
        path = os.path.join(OUT, "build-src", *pkg.split("."), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, "w", encoding="utf-8").write("\n".join(out))


def main():
    os.makedirs(os.path.join(OUT, "build-src"), exist_ok=True)
    unpack()
    if OUT == T:
        copy_classes()
    libs = []
    for d in sorted(glob.glob(os.path.join(T, "aar", "*"))):
        if os.path.basename(d).startswith(TEST_ONLY):
            continue
        if not os.path.exists(os.path.join(T, "aars", os.path.basename(d) + ".aar")):
            continue  # unpacked by an earlier build from an AAR that is gone (e.g. rewritten by Jetify.java)
        if os.path.isdir(os.path.join(d, "res")):
            if not os.path.isdir(os.path.join(d, "res-fixed")):
                rewrite_res(os.path.join(d, "res"), os.path.join(d, "res-fixed"))
        libs.append(d)
    known = os.path.join(OUT, "framework-extra.txt")
    missing = set()
    if os.path.exists(known):
        missing = {tuple(l.split()) for l in open(known) if l.strip()}
    else:
        missing = framework_names_used(libs)
    extra = extra_framework(missing) if missing else None
    for _ in range(40):
        result = aapt(libs, extra)
        if result.returncode == 0:
            break
        new = missing_framework_names(result.stderr) - missing
        if not new:
            sys.stderr.write(result.stderr)
            sys.exit("aapt failed")
        missing |= new
        open(known, "w").write("".join("%s %s\n" % m for m in sorted(missing)))
        extra = extra_framework(missing)
    else:
        sys.stderr.write(result.stderr)
        sys.exit("aapt failed")
    write_library_r(libs)
    if OUT != T:
        return
    config = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(ROOT, "src", "main", "AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(T, "resources.ap_"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    main()
