#!/usr/bin/env python3
"""Recomputes the compiler exclusion list.

    python3 scripts/update-excludes.py
        rewrites the list in pom.xml: every first-commit file that does not compile yet (directly,
        or through another left-out file) is left out, everything else is in. Fails when a file
        that is not of the first commit does not compile.
    python3 scripts/update-excludes.py --dev NAME
        for work in progress: writes pom.dev-NAME.xml (git ignores it), which also leaves out new
        files and tests that do not compile, and names them; its build folder is /tmp/build-NAME:
        mvn -f pom.dev-NAME.xml -Dbuild.dir=/tmp/build-NAME test -Dtest=...
"""
import os, re, subprocess, sys

dev = sys.argv[2] if len(sys.argv) > 2 and sys.argv[1] == "--dev" else None
bd = "/tmp/build-" + dev if dev else os.environ.get("BUILD_DIR", os.path.abspath("target"))
ROOTS = ["001_com/src/main/java", "002_toonskin/src/main/java", "stubs/src/main/java", bd + "/generated-sources/r"]
gen = subprocess.run(["mvn", "-q", "-B", "-ntp", "-Dbuild.dir=" + bd, "generate-sources"], capture_output=True, text=True)
if gen.returncode:
    sys.exit(gen.stdout + gen.stderr + "\ngenerate-sources failed")
subprocess.run(["mvn", "-q", "-B", "-ntp", "-Dbuild.dir=" + bd, "dependency:build-classpath",
                "-Dmdep.outputFile=" + bd + "/cp.txt"], capture_output=True)
cp = bd + "/classes:" + open(bd + "/cp.txt").read().strip()
root = subprocess.run(["git", "rev-list", "--max-parents=0", "HEAD"], capture_output=True, text=True).stdout.split()[-1]
first = set(subprocess.run(["git", "ls-tree", "-r", "--name-only", root], capture_output=True, text=True).stdout.split())


def java_files(roots):
    return sorted(os.path.join(d, f) for r in roots if os.path.isdir(r) for d, _, fs in os.walk(r) for f in fs if f.endswith(".java"))


def fixpoint(files, classpath, out, may_leave_out):
    excluded = set()
    while True:
        todo = [f for f in files if f not in excluded]
        if not todo:
            return excluded, ""
        res = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-source", "8", "-target", "8", "-Xmaxerrs",
                              "100000", "-proc:none", "-d", out, "-cp", classpath] + todo, capture_output=True, text=True)
        bad = set(re.findall(r"^(\S+\.java):\d+: error", res.stderr, re.M))
        if not bad:
            return excluded, ""
        allowed = set(f for f in bad if may_leave_out(f))
        if not allowed:
            return excluded, res.stderr
        excluded |= allowed


main_out = bd + "/fixpoint-classes"
subprocess.run(["rm", "-rf", main_out])
excluded, err = fixpoint(java_files(ROOTS), cp, main_out, lambda f: dev is not None or f in first)
if err:
    sys.stdout.write(err)
    sys.exit("files outside the first commit fail to compile (see above)")


def rel(f):
    return re.sub(r"^(001_com|002_toonskin|stubs)/src/main/java/|^src/test/java/", "", f)


pom = open("pom.xml").read()
block = "".join("            <exclude>%s</exclude>\n" % rel(f) for f in sorted(excluded))
pom = re.sub(r"(<!-- first-commit files that do not compile yet[^\n]*\n)(?:\s*<exclude>[^\n]*\n)*",
             lambda m: m.group(1) + block, pom)
old = len([f for f in first if f.endswith(".java")])
print("%d of %d first-commit files left out" % (len([f for f in excluded if f in first]), old))
if not dev:
    open("pom.xml", "w").write(pom)
    sys.exit(0)
new_out = sorted(f for f in excluded if f not in first)
if new_out:
    print("new files left out (they do not compile yet):\n  " + "\n  ".join(new_out))
tests, terr = fixpoint(java_files(["src/test/java"]), main_out + ":" + cp, bd + "/fixpoint-test-classes", lambda f: True)
if tests:
    print("tests left out (they do not compile yet):\n  " + "\n  ".join(sorted(tests)))
tblock = "".join("            <testExclude>%s</testExclude>\n" % rel(f) for f in sorted(tests))
pom = pom.replace("          </excludes>\n", "          </excludes>\n          <testExcludes>\n" + tblock + "          </testExcludes>\n", 1)
open("pom.dev-%s.xml" % dev, "w").write(pom)
print("wrote pom.dev-%s.xml; run: mvn -B -ntp -f pom.dev-%s.xml -Dbuild.dir=%s test -Dtest=... -Dsurefire.failIfNoSpecifiedTests=false" % (dev, dev, bd))
