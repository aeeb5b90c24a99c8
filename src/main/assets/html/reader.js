/* Paging of a chapter in the reading view and the calls back to Java (js2java).
   chapter.js sets H (1: pages side by side in CSS columns, 0: one long scrolled page),
   pw and ph (page width and height in CSS pixels). Offsets count the characters of the
   chapter's text nodes. */

function pageSize() {
    return H ? pw : ph;
}

function scrolled() {
    return H ? window.pageXOffset : window.pageYOffset;
}

function pageOfRect(r) {
    return Math.max(0, Math.floor((H ? r.left + window.pageXOffset : r.top + window.pageYOffset) / pageSize()));
}

function textNodes() {
    var w = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false), a = [], n;
    while ((n = w.nextNode())) {
        if (/\S/.test(n.data) && !/^(script|style)$/i.test(n.parentNode.nodeName)) {
            a.push(n);
        }
    }
    return a;
}

function charPage(n, i) {
    var d = n.data, r = document.createRange();
    while (i > 0 && /\s/.test(d.charAt(i))) {
        i--;
    }
    while (i < d.length - 1 && /\s/.test(d.charAt(i))) {
        i++;
    }
    r.setStart(n, i);
    r.setEnd(n, i + 1);
    return pageOfRect(r.getBoundingClientRect());
}

function firstCharFrom(p) {
    var a = textNodes(), b = 0, i, n, lo, hi, m;
    for (i = 0; i < a.length; i++) {
        n = a[i];
        if (charPage(n, n.data.length - 1) >= p) {
            lo = 0;
            hi = n.data.length - 1;
            while (lo < hi) {
                m = (lo + hi) >> 1;
                if (charPage(n, m) >= p) {
                    hi = m;
                } else {
                    lo = m + 1;
                }
            }
            return b + lo;
        }
        b += n.data.length;
    }
    return b;
}

function pageOfOffset(off) {
    var a = textNodes(), b = 0, i;
    for (i = 0; i < a.length; i++) {
        if (off < b + a[i].data.length) {
            return charPage(a[i], Math.max(0, off - b));
        }
        b += a[i].data.length;
    }
    return a.length ? charPage(a[a.length - 1], a[a.length - 1].data.length - 1) : 0;
}

function countPages() {
    var e = document.documentElement, s = document.getElementById('pageEnd'), n;
    if (!s) {
        s = document.createElement('div');
        s.id = 'pageEnd';
        e.appendChild(s);
    }
    s.style.cssText = 'position:absolute;left:0;top:0;width:1px;height:1px;';
    n = H ? Math.max(e.scrollWidth, document.body.scrollWidth) : Math.max(e.scrollHeight, document.body.scrollHeight);
    n = Math.max(1, Math.ceil((n - 2) / pageSize()));
    s.style[H ? 'left' : 'top'] = (n * pageSize() - 1) + 'px';
    return n;
}

function measure() {
    var n = countPages(), el = document.body.querySelectorAll('[id]'), ids = [], pages = [], i;
    for (i = 0; i < el.length; i++) {
        ids.push(el[i].id);
        pages.push(pageOfRect(el[i].getBoundingClientRect()));
    }
    js2java.onChapterMeasured(String(n));
    js2java.onChapterMeasured2(String(n), ids, pages);
}

function whenLaidOut(f) {
    void document.body.offsetHeight;
    if (document.fonts && document.fonts.ready) {
        document.fonts.ready.then(f);
    } else {
        setTimeout(f, 0);
    }
}

function goToPage(p) {
    var x = Math.max(0, p) * pageSize();
    if (H) {
        window.scrollTo(x, 0);
    } else {
        window.scrollTo(0, x);
    }
    js2java.jsPageSet(String(x));
}

function getPageByOffset(off) {
    goToPage(pageOfOffset(off));
}

function jumpTo(a, b) {
    var el = document.getElementById(b === undefined ? a : b), r;
    if (H) {
        js2java.scrollToPage(String(el ? pageOfRect(el.getBoundingClientRect()) : 0));
    } else {
        r = el ? el.getBoundingClientRect().top + window.pageYOffset : 0;
        js2java.scrollToPlace(String(Math.round(r * (window.devicePixelRatio || 1))));
    }
}

function setScreenDimensions(w, h) {
    var d = window.devicePixelRatio || 1;
    pw = Math.floor(w / d);
    ph = Math.floor(h / d);
}

function setColumns(colWidth, height) {
    var s = document.body.style;
    if (H) {
        s.height = height + 'px';
        s.webkitColumnWidth = colWidth + 'px';
        s.columnWidth = colWidth + 'px';
    }
}

function reloadCss(imageId, page, columns, screenWidth, screenHeight, columnHeight, cssWidth) {
    pw = screenWidth;
    ph = screenHeight;
    setColumns(cssWidth, columnHeight);
    whenLaidOut(function () {
        measure();
        if (imageId) {
            jumpTo(imageId);
        } else if (page >= 0) {
            goToPage(page);
        }
    });
}

function changeStyles(color, font, size, colWidth, height, tablet, onlyColors) {
    var s = document.body.style;
    s.color = color;
    if (!onlyColors) {
        s.fontFamily = '"' + font + '"';
        s.fontSize = size + '%';
        setColumns(colWidth, height);
        whenLaidOut(measure);
    }
}

function getOffsets() {
    var p = Math.floor((scrolled() + 1) / pageSize()), start = firstCharFrom(p), end = firstCharFrom(p + 1) - 1, im = document.images, i;
    js2java.savePage(p);
    if (end < start) {
        for (i = 0; i < im.length; i++) {
            if (pageOfRect(im[i].getBoundingClientRect()) == p) {
                js2java.setImageOffset(im[i].id);
                return;
            }
        }
    }
    js2java.setOffsets(String(start), String(end));
}

function getBookmarkPages(list) {
    var items = list.split('+'), out = [], i, k;
    for (i = 0; i < items.length; i++) {
        k = items[i].lastIndexOf('_');
        out.push(items[i].substring(0, k) + '_' + pageOfOffset(parseInt(items[i].substring(k + 1), 10)));
    }
    js2java.setBookmarkPages(out.join('@'), H ? 'false' : 'true');
}

function onClick(e) {
    var t = e.target, here = location.href.split('#')[0], h, f;
    while (t && !/^(a|img)$/i.test(t.nodeName)) {
        t = t.parentNode;
    }
    if (!t) {
        js2java.bodyClicked();
        return;
    }
    if (/^img$/i.test(t.nodeName)) {
        js2java.imageClicked(t.id, t.src);
        return;
    }
    e.preventDefault();
    h = t.href;
    f = h.split('#')[0];
    if (t.getAttribute('epub:type') == 'noteref' || (f != here && /note/i.test(f.substring(f.lastIndexOf('/') + 1)))) {
        js2java.noteLinkClicked(here, h);
    } else if (f == here) {
        jumpTo(h.split('#')[1] || '');
    } else if (h.indexOf('file:') == 0) {
        js2java.linkClicked(h.substring(f.lastIndexOf('/') + 1));
    } else {
        js2java.linkClicked(h);
    }
}

window.addEventListener('load', function () {
    var im = document.images, i;
    for (i = 0; i < im.length; i++) {
        if (!im[i].id) {
            im[i].id = 'orginal_' + i;
        }
    }
    document.addEventListener('click', onClick, false);
    whenLaidOut(measure);
}, false);
