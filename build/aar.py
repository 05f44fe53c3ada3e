#!/usr/bin/env python3
"""Build steps Maven has no plugin for here.

  unpack TARGET               unzip each AAR of TARGET/aar-files: classes into TARGET/classes, the rest into
                              TARGET/aar/<name>/, its resources rewritten so that Debian's aapt (Android 10) links them
  sources APPDIR TARGET       copy the first commit's sources, less those named in build/excluded.txt, to
                              TARGET/generated-sources/app, and print how many are compiled and left out
  aapt APPDIR TARGET LIBS...  make R (app package and each library's) and the resource APK with aapt
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def rewrite_res(res):
    """Rewrites library resources the old aapt can't read (newer ids, API 30+ attributes)."""
    for d in glob.glob(os.path.join(res, "*")):
        if re.search(r"-v(3[0-9])(\b|-|$)", os.path.basename(d)):
            shutil.rmtree(d)
    macros = {}
    for f in glob.glob(os.path.join(res, "values", "*.xml")):
        with open(f, encoding="utf-8") as h:
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', h.read()):
                macros[name] = value.strip()
    for f in glob.glob(os.path.join(res, "*", "*.xml")):
        with open(f, encoding="utf-8") as h:
            s = h.read()
        t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", s)
        for _ in range(3):  # a macro may name another
            t = re.sub(r"@macro/([A-Za-z0-9_]+)", lambda m: macros[m.group(1)], t)
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<attr (format="[^"]*" )?name="android:lStar"( format="[^"]*")?\s*/>',
                   '<attr name="android_lStar" format="float"/>', t)
        t = re.sub(r'\s+android:lStar="[^"]*"', "", t)
        t = re.sub(r'<attr (name="android:[^"]+") format="[^"]*"', r"<attr \1", t)
        t = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", t)
        t = t.replace('"@id/', '"@+id/')
        t = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
        if t != s:
            with open(f, "w", encoding="utf-8") as h:
                h.write(t)


def unpack(target):
    out, classes = os.path.join(target, "aar"), os.path.join(target, "classes")
    for d in (out, classes):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
    for aar in sorted(glob.glob(os.path.join(target, "aar-files", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(out, name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes)
        if os.path.isdir(os.path.join(dest, "res")):
            rewrite_res(os.path.join(dest, "res"))


def sources(appdir, target):
    root = os.path.normpath(os.path.join(appdir, "..", "src", "main", "java"))
    listed = os.path.normpath(os.path.join(appdir, "..", "build", "excluded.txt"))
    with open(listed, encoding="utf-8") as h:
        excluded = {l.split("#")[0].strip() for l in h if l.split("#")[0].strip()}
    dest = os.path.join(target, "generated-sources", "app")
    shutil.rmtree(dest, ignore_errors=True)
    compiled = 0
    for d, _, files in os.walk(root):
        for f in files:
            if not f.endswith((".kt", ".java")):
                continue
            rel = os.path.relpath(os.path.join(d, f), root)
            if rel in excluded:
                continue
            os.makedirs(os.path.join(dest, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(d, f), os.path.join(dest, rel))
            compiled += 1
    first = subprocess.run(["git", "-C", root, "ls-tree", "-r", "--name-only", "e54fcaf", "--", "."],
                           capture_output=True, text=True).stdout.split()
    moved = subprocess.run(["git", "-C", root, "diff", "-M", "--name-status", "--relative", "e54fcaf", "--", "."],
                           capture_output=True, text=True).stdout.splitlines()
    moved = dict(l.split("\t")[1:3] for l in moved if l.startswith("R"))
    first = [moved.get(f, f) for f in first if f.endswith((".kt", ".java"))]
    out = sum(1 for f in first if f in excluded)
    print(f"first-commit source files: {len(first) - out} compiled, {out} left out (build/excluded.txt); "
          f"{compiled} source files in all")


def package_of(manifest):
    with open(manifest, encoding="utf-8") as h:
        m = re.search(r'package="([^"]+)"', h.read())
    return m.group(1) if m else None


def aapt(appdir, target, libdirs):
    main = os.path.normpath(os.path.join(appdir, "..", "src", "main"))
    manifest = os.path.join(main, "AndroidManifest.xml")
    gen = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    os.makedirs(os.path.join(target, "assets"), exist_ok=True)
    args = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", manifest,
            "-I", FRAMEWORK, "-S", os.path.join(main, "res")]
    packages = []
    for lib in libdirs:
        for d in sorted(glob.glob(os.path.join(lib, "aar", "*"))):
            if os.path.isdir(os.path.join(d, "res")):
                args += ["-S", os.path.join(d, "res")]
            rtxt = os.path.join(d, "R.txt")
            pkg = package_of(os.path.join(d, "AndroidManifest.xml"))
            if pkg and os.path.exists(rtxt) and os.path.getsize(rtxt) > 0 and pkg not in packages:
                packages.append(pkg)
    if packages:
        args += ["--extra-packages", ":".join(packages)]
    args += ["-J", gen, "-F", os.path.join(target, "resources.ap_")]
    subprocess.run(args, check=True)
    # aapt v1 knows no res/navigation: graphs live in res/xml and are also named R.navigation.
    rjava = os.path.join(gen, *package_of(manifest).split("."), "R.java")
    with open(rjava, encoding="utf-8") as h:
        s = h.read()
    m = re.search(r"public static final class xml \{(.*?)\n    \}", s, re.S)
    if m:
        nav = m.group(1)
        s = s.replace("public static final class xml {", "public static final class navigation {" + nav +
                      "\n    }\n    public static final class xml {", 1)
        with open(rjava, "w", encoding="utf-8") as h:
            h.write(s)


if __name__ == "__main__":
    cmd = sys.argv[1]
    if cmd == "unpack":
        unpack(sys.argv[2])
    elif cmd == "sources":
        sources(sys.argv[2], sys.argv[3])
    elif cmd == "aapt":
        aapt(sys.argv[2], sys.argv[3], sys.argv[4:])
