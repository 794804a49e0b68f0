#!/usr/bin/env python3
"""Recomputes the compiler exclusion list in pom.xml: every first-commit file that does not
compile yet (directly, or through another excluded file) is left out; everything else is in.
Run from the project root after `mvn generate-sources` (it needs target/ and the class path)."""
import os, re, subprocess, sys

ROOTS = ["001_com/src/main/java", "002_toonskin/src/main/java", "stubs/src/main/java", os.environ.get("BUILD_DIR", "target") + "/generated-sources/r"]
cp = subprocess.run(["mvn", "-q", "-B", "dependency:build-classpath", "-Dmdep.outputFile=/dev/stdout"],
                    capture_output=True, text=True).stdout.strip().splitlines()[-1]
first = set(subprocess.run(["git", "ls-tree", "-r", "--name-only", subprocess.run(
    ["git", "rev-list", "--max-parents=0", "HEAD"], capture_output=True, text=True).stdout.split()[-1]],
    capture_output=True, text=True).stdout.split())
files = [os.path.join(d, f) for r in ROOTS if os.path.isdir(r) for d, _, fs in os.walk(r) for f in fs if f.endswith(".java")]
excluded = set()
while True:
    todo = [f for f in files if f not in excluded]
    out = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-source", "8", "-target", "8", "-Xmaxerrs", "100000",
                          "-proc:none", "-d", "/tmp/update-excludes-out", "-cp", os.environ.get("BUILD_DIR", "target") + "/classes:" + cp] + todo,
                         capture_output=True, text=True).stderr
    bad = set(m for m in re.findall(r"^(\S+\.java):\d+: error", out, re.M))
    if not bad:
        break
    new_bad = sorted(f for f in bad if f not in first)
    if new_bad and not (bad - set(new_bad)):
        sys.stdout.write(out)
        sys.exit("files outside the first commit fail to compile: " + " ".join(new_bad))
    excluded |= (bad & first)
rel = sorted(re.sub(r"^(001_com|002_toonskin)/src/main/java/", "", f) for f in excluded)
pom = open("pom.xml").read()
block = "".join("            <exclude>%s</exclude>\n" % f for f in rel)
pom = re.sub(r"(<!-- first-commit files that do not compile yet[^\n]*\n)(?:\s*<exclude>[^\n]*\n)*", lambda m: m.group(1) + block, pom)
open("pom.xml", "w").write(pom)
print("%d of %d first-commit files left out" % (len(rel), len([f for f in first if f.endswith(".java")])))
