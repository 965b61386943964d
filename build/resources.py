#!/usr/bin/env python3
"""Resources for the Maven build (run by exec-maven-plugin in generate-sources).

1. Unpacks the AARs that maven-dependency-plugin copied to target/aar and merges their classes
   into target/aar-libs/androidx.jar (javac sees it through -extdirs, surefire through its class path).
2. Links src/main/res with the AARs' resources by Debian's aapt. A first pass lists what res/ defines;
   target/public-res/values/public.xml then pins every such resource to the id that the project's
   own R files give it, and the second pass writes target/resources.ap_ and the R classes of the
   libraries (the project's R files are kept as written, so aapt's copies of them are deleted).
3. Writes com/android/tools/test_config.properties for Robolectric.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
RES = os.path.join(BASE, "src", "main", "res")
ASSETS = os.path.join(BASE, "src", "main", "assets")
JAVA = os.path.join(BASE, "src", "main", "java")
PACKAGE = "eu.ralvara.app"


def unpack_aars():
    libs = []
    jar = os.path.join(TARGET, "aar-libs", "androidx.jar")
    os.makedirs(os.path.dirname(jar), exist_ok=True)
    seen = set()
    with zipfile.ZipFile(jar + ".tmp", "w", zipfile.ZIP_DEFLATED) as out:
        for aar in sorted(glob.glob(os.path.join(TARGET, "aar", "*.aar"))):
            name = os.path.basename(aar)[:-4]
            folder = os.path.join(TARGET, "aar-x", name)
            if not os.path.isdir(folder):
                with zipfile.ZipFile(aar) as z:
                    z.extractall(folder)
            libs.append(folder)
            for inner in [os.path.join(folder, "classes.jar")] + sorted(glob.glob(os.path.join(folder, "libs", "*.jar"))):
                if not os.path.exists(inner):
                    continue
                with zipfile.ZipFile(inner) as z:
                    for entry in z.infolist():
                        if entry.filename in seen or entry.filename.startswith("META-INF/"):
                            continue
                        seen.add(entry.filename)
                        out.writestr(entry, z.read(entry))
    os.replace(jar + ".tmp", jar)
    return libs


def library_packages(libs):
    packages = []
    for folder in libs:
        rtxt = os.path.join(folder, "R.txt")
        if not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
            continue
        with open(os.path.join(folder, "AndroidManifest.xml"), encoding="utf-8") as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
    return packages


def aapt(res_dirs, packages, gen, apk=None):
    if os.path.isdir(gen):
        shutil.rmtree(gen)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
           "-M", MANIFEST, "-I", FRAMEWORK, "-J", gen, "--extra-packages", ":".join(packages)]
    for res in res_dirs:
        cmd += ["-S", res]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    if apk:
        cmd += ["-F", apk]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("aapt failed")


def r_fields(path):
    """(type, name) -> id of the int fields of an R.java."""
    fields = {}
    kind = None
    with open(path, encoding="utf-8") as f:
        for line in f:
            m = re.search(r"static final class (\w+)", line)
            if m:
                kind = m.group(1)
                continue
            m = re.search(r"public static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
            if m and kind:
                fields[(kind, m.group(1))] = int(m.group(2), 0)
    return fields


def resource_names():
    """R field name -> resource name, for names that hold dots (styles)."""
    names = {}
    for path in glob.glob(os.path.join(RES, "values*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            for name in re.findall(r'<style\s+name="([^"]+)"', f.read()):
                names[name.replace(".", "_")] = name
    return names


def write_public(scratch):
    defined = r_fields(os.path.join(scratch, *PACKAGE.split("."), "R.java"))
    wanted = {}
    for path in glob.glob(os.path.join(JAVA, "**", "R*.java"), recursive=True):
        if re.match(r"R(\.\d+)?\.java$", os.path.basename(path)):
            for key, value in r_fields(path).items():
                wanted.setdefault(key, value)
    names = resource_names()
    folder = os.path.join(TARGET, "public-res", "values")
    if os.path.isdir(os.path.dirname(folder)):
        shutil.rmtree(os.path.dirname(folder))
    os.makedirs(folder)
    pinned = [(kind, names.get(name, name), value) for (kind, name), value in sorted(wanted.items(), key=lambda kv: kv[1])
              if kind not in ("attr", "styleable") and (kind, name) in defined]
    with open(os.path.join(folder, "public.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n")
        # an id that only a layout's "@+id/" names must be declared to be made public
        f.writelines('    <item type="id" name="%s"/>\n' % name for kind, name, value in pinned if kind == "id")
        f.writelines('    <public type="%s" name="%s" id="0x%08x"/>\n' % pin for pin in pinned)
        f.write("</resources>\n")
    return os.path.dirname(folder)


def main():
    libs = unpack_aars()
    packages = library_packages(libs)
    res_dirs = [RES] + [os.path.join(lib, "res") for lib in libs if os.path.isdir(os.path.join(lib, "res"))]
    scratch = os.path.join(TARGET, "aapt-scratch")
    aapt(res_dirs, packages, scratch)
    public = write_public(scratch)
    gen = os.path.join(TARGET, "generated-sources", "r")
    apk = os.path.join(TARGET, "resources.ap_")
    aapt(res_dirs + [public], packages, gen, apk)
    # The project's own R files stay as written
    for path in glob.glob(os.path.join(JAVA, "**", "R.java"), recursive=True):
        own = os.path.join(gen, os.path.relpath(path, JAVA))
        if os.path.exists(own):
            os.remove(own)
    config = os.path.join(TARGET, "test-config", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n"
                % (apk, MANIFEST, PACKAGE))


if __name__ == "__main__":
    main()
