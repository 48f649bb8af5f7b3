/*
 * Renders subtitle cues inside a WebView by loading one HTML page, built in the constructor, whose
 * CSS and script do all the layout. Java then drives that page through javascript: URLs passed to
 * loadUrl. Plain cues arrive as ready-made HTML with inline CSS. TTML cues also carry a styling
 * buffer, which the page's script turns into CSS for a region box and for nested body, div and p
 * boxes. The Java side remembers the maximum video size, the custom stylesheet and the UI-on-top
 * flag, and sends all three again when the page finishes loading; touch and scrolling are switched
 * off so the view only displays.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Package-private and final, so only code in this package can create it and nothing can extend it.
 * Each protected method formats one call to a page function, and the page owns all the DOM state.
 * The fields below only remember what must be sent again after the page loads.
 */
final class SubtitleWebView extends WebView {

    /**
     * Configures the settings, installs the client that marks the page as ready, then builds and
     * loads the page. The page holds a single #subtitles container. A plain cue becomes a
     * div.subdiv child of it, with id 'sub-' plus the cue id. A TTML cue is placed inside a
     * div.regiondiv, with id 'region-' plus a region id. The ui-up class adds 50px of bottom
     * padding, which setUIOnTop uses to lift cues. An empty injectedStyle element after the
     * built-in rules receives the custom CSS.
     */
    protected SubtitleWebView(Context context) {
        // Field initializers run right after this call returns, so pageLoaded, the size fields and
        // uiOnTop already hold their defaults when the client below is installed.
        super(context);

        // All settings are applied before loadData, so the page runs with them from its first
        // load.
        WebSettings settings = getSettings();
        // Needed because every drawing step is a call into the page's script, from adding a cue to
        // moving regions when the UI position changes.
        settings.setJavaScriptEnabled(true);
        // The page is built entirely from the string below, so nothing has to come from the
        // network; with loads blocked, cue markup cannot fetch remote resources.
        settings.setBlockNetworkLoads(true);
        // Network image requests are refused as well, set separately from the general block above.
        settings.setBlockNetworkImage(true);
        // The page's script never asks for location, so geolocation stays off.
        settings.setGeolocationEnabled(false);

        // The client reacts only to the end of page loading. It reads the fields when the callback
        // runs, so any values set through the setters before loading finished are the ones
        // replayed.
        setWebViewClient(new WebViewClient() {

            // Runs once the generated page has loaded; from this point its functions can be
            // called.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Set before the calls below because setUiOnTop only talks to the page when this
                // flag is true; in the reverse order the stored UI position would not reach the
                // page.
                pageLoaded = true;
                // Sends the stored size again. If setMaxResolution was never called, both fields
                // are still 0. The page's setMaxResolutionForTTML then ignores the pair and keeps
                // its own defaults of 1280 by 720 for length conversion.
                setMaxResolution(maxVideoWidth, maxVideoHeight);
                // Sends the stored stylesheet again; while customStyle is still null,
                // setCustomStyle injects an empty string, so the injectedStyle element stays
                // empty.
                setCustomStyle(customStyle);
                // Passes the flag explicitly, so the page's setUIOnTop stores it as its own
                // uiOnTop. With no regions or cue divs on screen yet, neither the ui-up class nor
                // any movement is applied. That happens when the next cue calls setUIOnTop with no
                // argument.
                setUiOnTop(uiOnTop);
            }

        });

        // Rendering page: CSS plus the JS functions that the methods below call through loadUrl
        StringBuilder html = new StringBuilder(
                "<html>" +
                "    <head>" +
                "        <style>" +
                "               html { margin: 0px; padding: 0px; }" +
                "               body { margin: 0px; padding: 0px; width:100%; height:100%; color: white;}" +
                "               p { -webkit-margin-before: 0px; -webkit-margin-after: 0px;unicode-bidi:inherit;}" +
                "               #subtitles { position:absolute; top:0px; left:0px; width:100%; bottom:0%; transition: margin-bottom 0.5s;}" +
                "               .sqp-subtitle-rendering {overflow: hidden; color: white;font-family: sans-serif;} ")
                .append(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT ?
                        "               .sqp-subtitle-rendering > div {display: flex; position: absolute; text-align: center; bottom: 0px; line-height:normal;}" :
                        "               .sqp-subtitle-rendering > div {display: flex; position: absolute; justify-content: center; text-align: center; bottom: 0px; line-height:normal;}"
                ).append(
                "               .regiondiv { display: grid !important; align-content: flex-start; overflow: hidden; position: absolute; bottom: 0px; width: 100%; font-size: 5vh; text-align: center; justify-content: center; color: white; line-height:normal; font-family: sans-serif; }" +
                "               .textshadow { text-shadow: -1px -1px 0 #000, 1px -1px 0 #000, -1px 1px 0 #000, 1px 1px 0 #000; }" +
                "               .text-sub {}" +
                "                .text-srt { background-color:rgba(0,0,0,0.5); padding:5px; font-size: 5vh; }" +
                "               .text-webvtt { display:inline-table; background-color:rgba(0,0,0,0.8);padding:5px; font-size: 5vh;}" +
                "               .text-png { max-width:100%; max-height:100%; }")
                .append(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ?
                        "               .text-ttml {background-color:transparent; direction:ltr; display:block; flex-direction:column; align-items:center; justify-content: flex-start; padding-bottom:3px; padding-top:3px; padding-left:0px; padding-right:0px; width:100%; height:100%; font-family:initial; font-size:5vh; font-style:normal; font-weight:normal; line-height:normal; opacity:1.0; top:0%; left:0%; overflow:hidden; justify-content:flex-start; text-decoration:none; unicode-bidi:normal; visibility:visible; white-space:normal; z-index:initial;} " :
                        "               .text-ttml {background-color:transparent; direction:ltr; display:block; align-items:flex-start; padding-bottom:3px; padding-top:3px; padding-left:0px; padding-right:0px; width:100%; height:100%; font-family:initial; font-size:5vh; font-style:normal; font-weight:normal; line-height:normal; opacity:1.0; top:0%; left:0%; overflow:hidden; justify-content:flex-start; text-decoration:none; unicode-bidi:normal; visibility:visible; white-space:normal; z-index:initial;} "
                ).append(
                "               .ui-up { padding-bottom: 50px; }" +
                "        </style>" +
                "       <style id='injectedStyle'></style>" +
                "       <script>" +
                "       var currentRegionSuffixForTTML = 0;" +
                "       var maxVideoWidthForTTML = 1280;" +
                "        var maxVideoHeightForTTML = 720;" +
                "        var uiOnTop = false;" +
                "        function setUIOnTop(up) {" +
                "            if (up != undefined) {" +
                "                uiOnTop = up;" +
                "            }" +
                "            var lOnTop = uiOnTop;" +
                "            var container = document.getElementById('subtitles');" +
                "            var regions = document.getElementsByClassName('regiondiv');" +
                "            if (regions.length == 0) {" +
                "                regions = document.getElementsByClassName('subdiv');" +
                "            }" +
                "            if(regions.length != 0) {" +
                "                var containerHeight = container.getBoundingClientRect().height;" +
                "                if (lOnTop) {" +
                "                    var classes = container.classList;" +
                "                    classes.add('ui-up');" +
                "                    for (var i=0; i<regions.length; i++) {" +
                "                        var parsedTop = parseInt(regions[i].style.top);" +
                "                        var parsedHeight = parseInt(regions[i].style.height);" +
                "                        var rtop = 0;" +
                "                        var rheightUnit = '';" +
                "                        if (!isNaN(parsedHeight)) {" +
                "                            rheightUnit = regions[i].style.height.substring(regions[i].style.height.length - 1, regions[i].style.height.length );" +
                "                        }" +
                "                        if (isNaN(parsedTop)) {" +
                "                            rtop = regions[i].getBoundingClientRect().top;" +
                "                        } else {" +
                "                            rtop = parsedTop * containerHeight/100;" +
                "                        }" +
                "                       if((rtop == 0) && (parsedHeight == 100) && (rheightUnit == '%')) {" +
                "                            container.style.marginBottom = container.style.paddingBottom;" +
                "                            if(up != undefined) {" +
                "                                container.style.transition = 'margin-bottom 0.5s';" +
                "                           } else {" +
                "                                container.style.transition = '';" +
                "                           }" +
                "                        } else {" +
                "                            var uiOnTopOffset = 0;" +
                "                            uiOnTopOffset = parseInt(getComputedStyle(container).paddingBottom);" +
                "                            if (isNaN(uiOnTopOffset)) {" +
                "                                uiOnTopOffset = 0;" +
                "                            }" +
                "                            var delta = -rtop * (uiOnTopOffset / containerHeight);" +
                "                            regions[i].style.transform = 'translate(0px,'+delta+'px)';" +
                "                            if(up != undefined) {" +
                "                                regions[i].style.transition = 'transform 0.5s';" +
                "                           } else {" +
                "                                regions[i].style.transition = '';" +
                "                           }" +
                "                        }" +
                "                    }" +
                "                } else {" +
                "                    var classes = container.classList;" +
                "                    classes.remove('ui-up');" +
                "                    for (var i=0; i<regions.length; i++) {" +
                "                        var parsedTop = parseInt(regions[i].style.top);" +
                "                        var parsedHeight = parseInt(regions[i].style.height);" +
                "                        var rtop = 0;" +
                "                        var rheightUnit = '';" +
                "                        if (!isNaN(parsedHeight)) {" +
                "                            rheightUnit = regions[i].style.height.substring(regions[i].style.height.length - 1, regions[i].style.height.length );" +
                "                        }" +
                "                        if (isNaN(parsedTop)) {" +
                "                            rtop = regions[i].getBoundingClientRect().top;" +
                "                        } else {" +
                "                            rtop = parsedTop * containerHeight/100;" +
                "                        }" +
                "                       if((rtop == 0) && (parsedHeight == 100) && (rheightUnit == '%')) {" +
                "                            container.style.marginBottom = container.style.paddingBottom;" +
                "                            if(up != undefined) {" +
                "                                container.style.transition = 'margin-bottom 0.5s';" +
                "                           } else {" +
                "                                container.style.transition = '';" +
                "                           }" +
                "                        } else {" +
                "                            regions[i].style.transform = 'translate(0px,0px)';" +
                "                            if(up != undefined) {" +
                "                                regions[i].style.transition = 'transform 0.5s';" +
                "                           } else {" +
                "                                regions[i].style.transition = '';" +
                "                           }" +
                "                        }" +
                "                    }" +
                "                }" +
                "            }" +
                "         }" +
                "         function setMaxResolutionForTTML(w,h) { "+
                "            if((0!=w)&(h!=0)) { "+
                "                maxVideoWidthForTTML = w; "+
                "                maxVideoHeightForTTML = h; "+
                "            }"+
                "         }" +
                "        function injectCustomStyle(style) {" +
                "          var injectedStyle = document.getElementById('injectedStyle');" +
                "          injectedStyle.innerHTML = style;" +
                "        }" +
                "        function newSubtitle(subId, subtitleContent, subStyle, classes) {" +
                "          var existingDiv = document.getElementById('sub-' + subId);" +
                "          var subDiv;" +
                "          if (!existingDiv) {" +
                "             subDiv = document.createElement('div');" +
                "             subDiv.id = 'sub-' + subId;" +
                "             subDiv.className = 'subdiv';" +
                "          }" +
                "          else {" +
                "             subDiv = existingDiv;" +
                "          }" +
                "            subDiv.style.cssText = subStyle; " +
                "           subDiv.innerHTML = subtitleContent; " +
                "           if(classes) { subDiv.className += ' ' + classes; } " +
                "           if (null == existingDiv) { document.getElementById('subtitles').appendChild(subDiv); }" +
                "           setUIOnTop();" +
                "        }" +
                "        function removeSubtitle(subId) {" +
                "            var subDiv = document.getElementById('sub-' + subId);" +
                "            if (subDiv) { " +
                "                var regionNode = subDiv.parentNode;" +
                "                var container = document.getElementById('subtitles');" +
                "                regionNode.removeChild(subDiv);" +
                "                if ((!regionNode.hasChildNodes()) && (regionNode != container)) {" +
                "                    regionNode.parentNode.removeChild(regionNode);" +
                "                }" +
                "            }" +
                "        }" +
                "        function clearAllSubtitles() {" +
                "            document.getElementById('subtitles').innerHTML = '';" +
                "        }" +
                "        function subtitleTtmlStyleProcessSpan(ttmlText,allStyles) { " +
                "            var textSplit = []; " +
                "            var currentSpanStartPos = ttmlText.indexOf('<span',0); " +
                "            var currentSpanEndPos = 0; " +
                "            if (currentSpanStartPos >= 0) { " +
                "                do { " +
                "                    if(currentSpanEndPos != currentSpanStartPos) { " +
                "                        textSplit.push(ttmlText.substring(currentSpanEndPos,currentSpanStartPos)); " +
                "                    } " +
                "                    currentSpanEndPos = ttmlText.indexOf('>',currentSpanStartPos)+1; " +
                "                    textSplit.push(ttmlText.substring(currentSpanStartPos,currentSpanEndPos)); " +
                "                } while ((currentSpanStartPos=(ttmlText.indexOf('<span',currentSpanEndPos))) >= 0) " +
                "            } " +
                "            if(currentSpanEndPos!=ttmlText.length) { " +
                "                textSplit.push(ttmlText.substring(currentSpanEndPos,ttmlText.length)); " +
                "            } " +
                "            for (var idxTxt in textSplit) { " +
                "                if (textSplit[idxTxt].indexOf('<span',0) != -1) { " +
                "                     var modifiedSpans = []; " +
                "                    var parser = document.createElement('div'); " +
                "                    parser.innerHTML = textSplit[idxTxt]; " +
                "                    var ttmlSpanList = parser.getElementsByTagName('span'); " +
                "                    if((undefined != ttmlSpanList) && (0 != ttmlSpanList.length)) { " +
                "                        for (var idxSpan=0; idxSpan < ttmlSpanList.length; idxSpan++) { " +
                "                            var ttmlSpan = ttmlSpanList[idxSpan]; " +
                "                             if((ttmlSpan.attributes != undefined) && (0!= ttmlSpan.attributes.length )) { " +
                "                                var spanAttributes = subtitleTtmParseStyleAttributes(ttmlSpan); " +
                "                                var newSpanAttributes = {}; " +
                "                                if(spanAttributes['style']!=undefined) { " +
                "                                    if(allStyles[spanAttributes['style']]!=undefined) { " +
                "                                        for(var spanAttr in allStyles[spanAttributes['style']]) { " +
                "                                            if ( " +
                "                                                (spanAttr != 'justify-content') " +
                "                                                && (spanAttr != 'width') " +
                "                                                && (spanAttr != 'height') " +
                "                                                && (spanAttr != 'line-height') " +
                "                                                && (spanAttr != 'opacity') " +
                "                                                && (spanAttr != 'top') " +
                "                                                && (spanAttr != 'left') " +
                "                                                && (spanAttr != 'overflow') " +
                "                                                && (spanAttr != 'padding') " +
                "                                                && (spanAttr != 'align-content') " +
                "                                                && (spanAttr != 'align-items') " +
                "                                                && (spanAttr != '-webkit-writing-mode') " +
                "                                                && (spanAttr != '-webkit-text-orientation') " +
                "                                                && (spanAttr != 'z-index') " +
                "                                            ) { " +
                "                                                newSpanAttributes[spanAttr]=allStyles[spanAttributes['style']][spanAttr]; " +
                "                                            } " +
                "                                        } " +
                "                                    } " +
                "                                } " +
                "                                for (var spanAttr in spanAttributes){ " +
                "                                    if (spanAttr != 'style') { " +
                "                                        newSpanAttributes[spanAttr] = spanAttributes[spanAttr]; " +
                "                                    } " +
                "                                } " +
                "                                var newSpanTxt = ''; " +
                "                                newSpanTxt = '<span style=\"'; " +
                "                                for(var newSpanAttr in newSpanAttributes) { " +
                "                                    newSpanTxt += newSpanAttr+':'+newSpanAttributes[newSpanAttr]+'; '; " +
                "                                } " +
                "                                 newSpanTxt += '\">'; " +
                "                                textSplit[idxTxt] = newSpanTxt; " +
                "                             } " +
                "                        } " +
                "                     } " +
                "                 } " +
                "            } " +
                "            var processTtmlText = ''; " +
                "            for (var idxTxt in textSplit) { " +
                "                processTtmlText+=textSplit[idxTxt]; " +
                "            } " +
                "            return processTtmlText; " +
                "        } " +
                "        function subtitleTtmlConvertRgba(initialString) { " +
                "           var rgbaSplit =  initialString.split(','); " +
                "           var alpha = parseInt(rgbaSplit[3]); " +
                "           return rgbaSplit[0]+','+rgbaSplit[1]+','+rgbaSplit[2]+','+alpha/255+')'; " +
                "        } " +
                "        function subtitleTtmlConvertLengthX(initialString) { " +
                "            var convertedLength = undefined ; " +
                "            var initialLength = parseFloat(initialString); " +
                "            var unit1 = initialString.substring(initialString.length - 1, initialString.length ); " +
                "            var unit2 = initialString.substring(initialString.length - 2, initialString.length ); " +
                "            if(initialLength != undefined) { " +
                "                if(unit1 == 'c') { " +
                "                    convertedLength = (initialLength * 100 / 32) + 'vw'; " +
                "                } else if (unit2 == 'px') { " +
                "                    convertedLength = (initialLength * 100 / maxVideoWidthForTTML) + 'vw'; " +
                "                } else { " +
                "                    convertedLength = initialString; " +
                "                } " +
                "            } " +
                "            return convertedLength; " +
                "        } " +
                "        function subtitleTtmlConvertLengthInPx(initialString) { " +
                "            var convertedLength = undefined ; " +
                "            var initialLength = parseFloat(initialString); " +
                "            var unit1 = initialString.substring(initialString.length - 1, initialString.length ); " +
                "            if(initialLength != undefined) { " +
                "                if(unit1 == 'c') { " +
                "                    convertedLength = (initialLength / 15 * maxVideoWidthForTTML) + 'px'; " +
                "                } else if (unit1 == '%') { " +
                "                    convertedLength = (initialLength * maxVideoWidthForTTML / 100) + 'px'; " +
                "                } else { " +
                "                    convertedLength = initialString; " +
                "                } " +
                "            } " +
                "            return convertedLength; " +
                "        } " +
                "        function subtitleTtmlConvertLengthY(initialString) { " +
                "            var convertedLength = undefined; " +
                "            var initialLength = parseFloat(initialString); " +
                "            var unit1 = initialString.substring(initialString.length - 1, initialString.length ); " +
                "            var unit2 = initialString.substring(initialString.length - 2, initialString.length ); " +
                "            if(initialLength != undefined) { " +
                "                if(unit1 == 'c') { " +
                "                    convertedLength = (initialLength * 100 / 15) + 'vh'; " +
                "                } else if (unit2 == 'px') { " +
                "                    convertedLength = (initialLength * 100 / maxVideoHeightForTTML) + 'vh'; " +
                "                } else { " +
                "                    convertedLength = initialString; " +
                "                } " +
                "            } " +
                "            return convertedLength; " +
                "        } " +
                "        function subtitleTtmParseStyleAttributes(box) { " +
                "           var boxElement = {}; " +
                "            if(box.attributes == undefined) { " +
                "                return boxElement; " +
                "            } " +
                "            for (var idxAttr=0;idxAttr<box.attributes.length; idxAttr++) { " +
                "                switch(box.attributes[idxAttr].nodeName.toLowerCase()) { " +
                "                    case 'style': " +
                "                    case 'tt:style': " +
                "                        boxElement['style'] = 'style_'+box.attributes[idxAttr].value; " +
                "                    break; " +
                "                    case 'tts:backgroundcolor': " +
                "                    case 'backgroundcolor': " +
                "                        var colorValueString = box.attributes[idxAttr].value; " +
                "                        if(colorValueString.indexOf('rgba') != -1) { " +
                "                            boxElement['background-color'] = subtitleTtmlConvertRgba(colorValueString); " +
                "                        } else { " +
                "                            boxElement['background-color'] = colorValueString; " +
                "                        } " +
                "                    break; " +
                "                    case 'tts:color': " +
                "                    case 'color': " +
                "                        var colorValueString = box.attributes[idxAttr].value; " +
                "                        if(colorValueString.indexOf('rgba') != -1) { " +
                "                            boxElement['color'] = subtitleTtmlConvertRgba(colorValueString); " +
                "                        } else { " +
                "                            boxElement['color'] = colorValueString; " +
                "                        } " +
                "                    break; " +
                "                    case 'tts:direction': " +
                "                    case 'direction': " +
                "                        boxElement['direction'] = box.attributes[idxAttr].value; " +
                "                    break; " +
                "                    case 'tts:display': " +
                "                    case 'display': " +
                "                        if(box.attributes[idxAttr].value == 'auto') { " +
                "                            boxElement['display'] = 'block'; " +
                "                        } else { " +
                "                            boxElement['display'] = box.attributes[idxAttr].value; " +
                "                        } " +
                "                    break; " +
                "                    case 'tts:displayalign': " +
                "                    case 'displayalign': " +
                "                        switch(box.attributes[idxAttr].value) { " +
                "                        case 'before': " +
                "                            boxElement['align-content'] = 'flex-start'; " +
                (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ? "                            boxElement['justify-content'] = 'flex-start'; " : "") +
                "                            break; " +
                "                        case 'center': " +
                "                            boxElement['align-content'] = 'center'; " +
                (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ? "                            boxElement['justify-content'] = 'center'; " : "") +
                "                            break; " +
                "                        case 'after': " +
                "                            boxElement['align-content'] = 'flex-end'; " +
                (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ? "                            boxElement['justify-content'] = 'flex-end'; " : "") +
                "                            break; " +
                "                        } " +
                "                    break; " +
                "                    case 'tts:extent': " +
                "                    case 'extent': " +
                "                        var extentString=box.attributes[idxAttr].value; " +
                "                        var extentSplit=extentString.split(' '); " +
                "                        if(extentSplit.length == 2) { " +
                "                            boxElement['width'] = subtitleTtmlConvertLengthX(extentSplit[0]); " +
                "                            boxElement['height'] = subtitleTtmlConvertLengthY(extentSplit[1]); " +
                "                        } " +
                "                        if((extentSplit.length == 1) && (extentSplit[0] == 'auto')) { " +
                "                            boxElement['width'] = '100%'; " +
                "                            boxElement['height'] = '100%'; " +
                "                        } " +
                "                    break; " +
                "                    case 'tts:fontfamily': " +
                "                    case 'fontfamily': " +
                "                        switch(box.attributes[idxAttr].value.toLowerCase()) { " +
                "                            case 'monospace': " +
                "                                boxElement['font-family'] = 'monospace'; " +
                "                                break; " +
                "                            case 'sansserif': " +
                "                            case 'proportionalsansserif': " +
                "                                boxElement['font-family'] = 'sans-serif'; " +
                "                                break; " +
                "                            case 'serif': " +
                "                            case 'proportionalserif': " +
                "                                boxElement['font-family'] = 'serif'; " +
                "                                break; " +
                "                            case 'monospacesansserif': " +
                "                                boxElement['font-family'] = 'monospace,sans-serif'; " +
                "                                break; " +
                "                            case 'monospaceserif': " +
                "                                boxElement['font-family'] = 'monospace,serif'; " +
                "                                break; " +
                "                            case 'default': " +
                "                                boxElement['font-family'] = 'initial'; " +
                "                                break; " +
                "                            default: " +
                "                        boxElement['font-family'] = box.attributes[idxAttr].value; " +
                "                                break; " +
                "                        } " +
                "                    break; " +
                "                    case 'tts:fontsize': " +
                "                    case 'fontsize': " +
                "                        var fontSizeString = box.attributes[idxAttr].value; " +
                "                        var fontSizeSplit = fontSizeString.split(' '); " +
                "                        boxElement['font-size'] = subtitleTtmlConvertLengthY(fontSizeSplit[0]); " +
                "                    break; " +
                "                    case 'tts:fontstyle': " +
                "                    case 'fontstyle': " +
                "                        boxElement['font-style'] = box.attributes[idxAttr].value; " +
                "                    break; " +
                "                    case 'tts:fontweight': " +
                "                    case 'fontweight': " +
                "                        boxElement['font-weight'] = box.attributes[idxAttr].value; " +
                "                    break; " +
                "                    case 'tts:lineheight': " +
                "                    case 'lineheight': " +
                "                        boxElement['line-height'] = subtitleTtmlConvertLengthY(box.attributes[idxAttr].value); " +
                "                    break; " +
                "                    case 'tts:opacity': " +
                "                    case 'opacity': " +
                "                        boxElement['opacity'] = box.attributes[idxAttr].value; " +
                "                    break; " +
                "                    case 'tts:origin': " +
                "                    case 'origin': " +
                "                        var originString=box.attributes[idxAttr].value; " +
                "                        var originSplit=originString.split(' '); " +
                "                        if(originSplit.length == 2) { " +
                "                            boxElement['left'] = subtitleTtmlConvertLengthX(originSplit[0]); " +
                "                            boxElement['top'] = subtitleTtmlConvertLengthY(originSplit[1]); " +
                "                        } " +
                "                        if(originSplit.length == 1 && originSplit[0]=='auto') { " +
                "                            boxElement['left'] = '0%'; " +
                "                            boxElement['top'] = '0%'; " +
                "                        } " +
                "                    break; " +
                "                    case 'tts:overflow': " +
                "                    case 'overflow': " +
                "                        boxElement['overflow'] = box.attributes[idxAttr].value; " +
                "                    break; " +
                "                    case 'tts:padding': " +
                "                    case 'padding': " +
                "                        var paddingString = box.attributes[idxAttr].value; " +
                "                        var paddingSplit = paddingString.split(' '); " +
                "                        if (paddingSplit.length == 1) { " +
                "                            boxElement['padding'] = subtitleTtmlConvertLengthY(paddingSplit[0])+' ' " +
                "                            + subtitleTtmlConvertLengthX(paddingSplit[0])+' ' " +
                "                            + subtitleTtmlConvertLengthY(paddingSplit[0])+' ' " +
                "                            + subtitleTtmlConvertLengthX(paddingSplit[0]); " +
                "                        } else if (paddingSplit.length == 2) { " +
                "                            boxElement['padding'] = subtitleTtmlConvertLengthY(paddingSplit[0])+' ' " +
                "                            + subtitleTtmlConvertLengthX(paddingSplit[1])+' ' " +
                "                            + subtitleTtmlConvertLengthY(paddingSplit[0])+' ' " +
                "                            + subtitleTtmlConvertLengthX(paddingSplit[1]); " +
                "                        } else if (paddingSplit.length == 3) { " +
                "                            boxElement['padding'] = subtitleTtmlConvertLengthY(paddingSplit[0])+' ' " +
                "                            + subtitleTtmlConvertLengthX(paddingSplit[1])+' ' " +
                "                            + subtitleTtmlConvertLengthY(paddingSplit[2])+' ' " +
                "                            + subtitleTtmlConvertLengthX(paddingSplit[1]); " +
                "                        } else if (paddingSplit.length == 4) { " +
                "                            boxElement['padding'] = subtitleTtmlConvertLengthY(paddingSplit[0])+' ' " +
                "                            + subtitleTtmlConvertLengthX(paddingSplit[1])+' ' " +
                "                            + subtitleTtmlConvertLengthY(paddingSplit[2])+' ' " +
                "                            + subtitleTtmlConvertLengthX(paddingSplit[3]); " +
                "                        } " +
                "                    break; " +
                "                    case 'tts:showbackground': " +
                "                    case 'showbackground': " +
                "                        boxElement['show-background'] = box.attributes[idxAttr].value; " +
                "                    break; " +
                "                    case 'tts:textalign': " +
                "                    case 'textalign': " +
                "                        switch(box.attributes[idxAttr].value.toLowerCase()) { " +
                "                            case 'left': " +
                "                            case 'start': " +
                (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ? "                            boxElement['align-items'] = 'flex-start'; " : "                            boxElement['justify-content'] = 'flex-start'; ") +
                "                            boxElement['text-align'] = '-webkit-left'; " +
                "                            break; " +
                "                            case 'center': " +
                (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ? "                            boxElement['align-items'] = 'center'; " : "                            boxElement['justify-content'] = 'center'; ") +
                "                            boxElement['text-align'] = '-webkit-center'; " +
                "                            break; " +
                "                            case 'right': " +
                "                            case 'end': " +
                (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ? "                            boxElement['align-items'] = 'flex-end'; " : "                            boxElement['justify-content'] = 'flex-end'; ") +
                "                            boxElement['text-align'] = '-webkit-right'; " +
                "                            break; " +
                "                        } " +
                "                    break; " +
                "                    case 'tts:textdecoration': " +
                "                    case 'textdecoration': " +
                "                        var decorationList = box.attributes[idxAttr].value.toLowerCase().split(' '); " +
                "                        for (var idxDecoration in decorationList) { " +
                "                            switch(decorationList[idxDecoration]) { " +
                "                                case 'linethrough': " +
                "                                    decorationList[idxDecoration] = 'line-through'; " +
                "                                    break; " +
                "                                case 'overline': " +
                "                                    decorationList[idxDecoration] = 'overline'; " +
                "                                    break; " +
                "                                case 'underline': " +
                "                                    decorationList[idxDecoration] = 'underline'; " +
                "                                    break; " +
                "                                case 'nounderline': " +
                "                                case 'nolinethrough': " +
                "                                case 'nooverline': " +
                "                                    decorationList[idxDecoration] = 'skip'; " +
                "                                    break; " +
                "                            } " +
                "                        } " +
                "                        var decorationListString = ''; " +
                "                        for (var idxDecoration in decorationList) { " +
                "                            if(decorationList[idxDecoration] != 'skip') { " +
                "                                decorationListString += decorationList[idxDecoration] + ' '; " +
                "                            } " +
                "                        } " +
                "                        boxElement['text-decoration'] = decorationListString; " +
                "                    break; " +
                "                    case 'tts:textoutline': " +
                "                    case 'textoutline': " +
                "                    var outlineList = box.attributes[idxAttr].value.toLowerCase().split(' '); " +
                "                    if ((outlineList.length == 1) && (outlineList[0] != 'none')) {  " +
                "                        var thickness = subtitleTtmlConvertLengthInPx(outlineList[0]); " +
                "                        boxElement['text-shadow'] = thickness+' '+thickness+' 0 ,'+ " +
                "                        '-'+thickness+' '+thickness+' 0 ,'+ " +
                "                        thickness+' -'+thickness+' 0 ,'+ " +
                "                        '-'+thickness+' -'+thickness+' 0 '; " +
                "                    } " +
                "                    if (outlineList.length == 2) {  " +
                "                        var stringTest = outlineList[0]; " +
                "                        if ( (stringTest.indexOf('#') != -1) " +
                "                        || (stringTest.indexOf('rgb') != -1) " +
                "                        || (stringTest.indexOf('transparent') != -1) " +
                "                        || (stringTest.indexOf('black') != -1) " +
                "                        || (stringTest.indexOf('silver') != -1) " +
                "                        || (stringTest.indexOf('gray') != -1) " +
                "                        || (stringTest.indexOf('white') != -1) " +
                "                        || (stringTest.indexOf('maroon') != -1) " +
                "                        || (stringTest.indexOf('red') != -1) " +
                "                        || (stringTest.indexOf('purple') != -1) " +
                "                        || (stringTest.indexOf('fuchsia') != -1) " +
                "                        || (stringTest.indexOf('magenta') != -1) " +
                "                        || (stringTest.indexOf('green') != -1) " +
                "                        || (stringTest.indexOf('lime') != -1) " +
                "                        || (stringTest.indexOf('olive') != -1) " +
                "                        || (stringTest.indexOf('yellow') != -1) " +
                "                        || (stringTest.indexOf('navy') != -1) " +
                "                        || (stringTest.indexOf('blue') != -1) " +
                "                        || (stringTest.indexOf('teal') != -1) " +
                "                        || (stringTest.indexOf('aqua') != -1) " +
                "                        || (stringTest.indexOf('cyan') != -1) ) { " +
                "                            var color = outlineList[0];  " +
                "                            var thickness = subtitleTtmlConvertLengthInPx(outlineList[1]); " +
                "                            boxElement['text-shadow'] = color+' '+thickness+' '+thickness+' ,'+  " +
                "                            color+' -'+thickness+' '+thickness+' ,'+  " +
                "                            color+' '+thickness+' -'+thickness+' ,'+  " +
                "                            color+' -'+thickness+' -'+thickness; " +
                "                        } else { " +
                "                            var thickness = subtitleTtmlConvertLengthInPx(outlineList[0]); " +
                "                            var blur = subtitleTtmlConvertLengthInPx(outlineList[1]); " +
                "                            boxElement['text-shadow'] = thickness+' '+thickness+' '+blur+' ,'+  " +
                "                            ' -'+thickness+' '+thickness+' '+blur+' ,'+ " +
                "                            thickness+' -'+thickness+' '+blur+' ,'+ " +
                "                            ' -'+thickness+' -'+thickness+' '+blur; " +
                "                        } " +
                "                    } " +
                "                    if (outlineList.length == 3) { " +
                "                        var color = outlineList[0];  " +
                "                        var thickness = subtitleTtmlConvertLengthY(outlineList[1]); " +
                "                        var blur = subtitleTtmlConvertLengthY(outlineList[2]); " +
                "                        boxElement['text-shadow'] = color+' '+thickness+' '+thickness+' '+blur+' ,'+  " +
                "                        color+' -'+thickness+' '+thickness+' '+blur+' ,'+ " +
                "                        color+' '+thickness+' -'+thickness+' '+blur+' ,'+ " +
                "                        color+' -'+thickness+' -'+thickness+' '+blur; " +
                "                    } " +
                "                    break; " +
                "                    case 'tts:unicodebidi': " +
                "                    case 'unicodebidi': " +
                "                        switch(box.attributes[idxAttr].value.toLowerCase()) { " +
                "                            case 'embed': " +
                "                                boxElement['unicode-bidi'] = 'embed'; " +
                "                                break; " +
                "                            case 'normal': " +
                "                                boxElement['unicode-bidi'] = 'normal'; " +
                "                                break; " +
                "                            case 'bidioverride': " +
                "                                boxElement['unicode-bidi'] = 'bidi-override'; " +
                "                                break; " +
                "                        } " +
                "                    break; " +
                "                    case 'tts:visibility': " +
                "                    case 'visibility': " +
                "                        boxElement['visibility'] = box.attributes[idxAttr].value; " +
                "                    break; " +
                "                    case 'tts:wrapoption': " +
                "                    case 'wrapoption': " +
                "                        if(box.attributes[idxAttr].value.toLowerCase() == 'wrap') { " +
                "                            boxElement['white-space'] = 'normal'; " +
                "                        } " +
                "                        if(box.attributes[idxAttr].value.toLowerCase() == 'nowrap') { " +
                "                            boxElement['white-space'] = 'nowrap'; " +
                "                        } " +
                "                    break; " +
                "                    case 'tts:writingmode': " +
                "                    case 'writingmode': " +
                "                        switch(box.attributes[idxAttr].value.toLowerCase()){ " +
                "                            case 'tb': " +
                "                            case 'tbrl': " +
                "                                boxElement['-webkit-writing-mode'] = 'vertical-rl'; " +
                "                                boxElement['-webkit-text-orientation'] = 'upright'; " +
                "                                break; " +
                "                            case 'tblr': " +
                "                                boxElement['-webkit-writing-mode'] = 'vertical-lr'; " +
                "                                boxElement['-webkit-text-orientation'] = 'upright'; " +
                "                                break; " +
                "                            case 'rl': " +
                "                            case 'rltb': " +
                "                                boxElement['direction'] = 'rtl'; " +
                "                                boxElement['unicode-bidi'] = 'bidi-override'; " +
                "                                break; " +
                "                        } " +
                "                    break; " +
                "                    case 'tts:zindex': " +
                "                    case 'zindex': " +
                "                        if(box.attributes[idxAttr].value == 'auto'){ " +
                "                            boxElement['z-index'] = 'initial'; " +
                "                        } else { " +
                "                        boxElement['z-index'] = box.attributes[idxAttr].value; " +
                "                        } " +
                "                    break; " +
                "                } " +
                "            } " +
                "            return boxElement; " +
                "        } " +
                "        function subtitleTtmlAppendStyle(styles,styleName,style) { " +
                "            var styleElements = styles[styleName]; " +
                "            if(undefined != styleElements) { " +
                "                if (styleElements.style != undefined) { " +
                "                    subtitleTtmlAppendStyle(styles,styleElements.style,style); " +
                "                } " +
                "                for (var idxStyle in styleElements) { " +
                "                    if(idxStyle != 'style') { " +
                "                        var localStyleValue = styleElements[idxStyle]; " +
                "                        style[idxStyle]=localStyleValue; " +
                "                    } " +
                "                } " +
                "            } " +
                "        } " +
                "        function subtitleTtmlStyleComputing(ttmlInputBuffer) { " +
                "            var returnedStyles = {}; " +
                "            var computedStyleRegion = {}; " +
                "            var computedStyleBody = {}; " +
                "            var computedStyleDiv = {}; " +
                "            var computedStyleP = {}; " +
                "            var computedStyleStringRegion = ''; " +
                "            var computedStyleStringBody = ''; " +
                "            var computedStyleStringDiv = ''; " +
                "            var computedStyleStringP = ''; " +
                "            var regions = []; " +
                "            var stylesRegion = []; " +
                "            var finalRegionId = undefined; " +
                "            var finalStyleId = undefined; " +
                "            var regionSuffixAdded = false; " +
                "            var parser = document.createElement('div'); " +
                "            var processedTtmlInputBuffer = ttmlInputBuffer.replace(/<style /g,'<sqp_style '); " +
                "            parser.innerHTML = processedTtmlInputBuffer; " +
                "            var ttmlStylings = parser.getElementsByTagName('ttml_styling'); " +
                "            returnedStyles.regionId = 'anonymous'; " +
                "            if( (ttmlStylings != undefined) && (1 == ttmlStylings.length)) { " +
                "               if( (ttmlStylings[0].attributes != undefined) && (0 != ttmlStylings[0].attributes.length)) { " +
                "                    var idRegion = ttmlStylings[0].getAttribute('regionId'); " +
                "                    if (idRegion != undefined && idRegion != '') { " +
                "                        finalRegionId = idRegion; " +
                "                        returnedStyles.regionId = finalRegionId; " +
                "                    } " +
                "                } " +
                "                var ttmlStylesBody = parser.getElementsByTagName('styles_body'); " +
                "                var ttmlStylesDiv = parser.getElementsByTagName('styles_div'); " +
                "                var ttmlStylesP = parser.getElementsByTagName('styles_p'); " +
                "                var ttmlLayoutBuffer = ''; " +
                "                var ttmlStylingBuffer = ''; " +
                "                if (parser.getElementsByTagName('layout')[0] != undefined) { " +
                "                    ttmlLayoutBuffer = parser.getElementsByTagName('layout')[0].innerHTML; " +
                "                } " +
                "                if (parser.getElementsByTagName('styling')[0] != undefined) { " +
                "                    ttmlStylingBuffer = parser.getElementsByTagName('styling')[0].innerHTML; " +
                "                } " +
                "                if ( 0 != ttmlLayoutBuffer.length ) { " +
                "                    var parser = document.createElement('div'); " +
                "                    parser.innerHTML = ttmlLayoutBuffer; " +
                "                    var ttmlRegionList = parser.getElementsByTagName('region'); " +
                "                    if((undefined != ttmlRegionList) && (0 != ttmlRegionList.length)) { " +
                "                        for (var idxRegion=0; idxRegion < ttmlRegionList.length; idxRegion++) { " +
                "                            var ttmlRegion = ttmlRegionList[idxRegion]; " +
                "                            if( (ttmlRegion.attributes != undefined) && (0!= ttmlRegion.attributes.length ) ) { " +
                "                                var id = ttmlRegion.getAttribute('xml:id'); " +
                "                                if((id != null) || (id != '')) { " +
                "                                    var regionElement = subtitleTtmParseStyleAttributes(ttmlRegion); " +
                "                                    regions['region_'+id]=regionElement; " +
                "                                } " +
                "                            } " +
                "                        } " +
                "                    } " +
                "                } " +
                "                if ( 0 != ttmlStylingBuffer.length ) { " +
                "                    var parser = document.createElement('div'); " +
                "                    parser.innerHTML = ttmlStylingBuffer; " +
                "                    var ttmlStylingList = parser.getElementsByTagName('sqp_style'); " +
                "                    if((undefined != ttmlStylingList) && (0 != ttmlStylingList.length)) { " +
                "                        for (var idxStyle=0; idxStyle < ttmlStylingList.length; idxStyle++) { " +
                "                            var ttmlStyle = ttmlStylingList[idxStyle]; " +
                "                            if((ttmlStyle.attributes.length != undefined) && ( 0!= ttmlStyle.attributes.length )) { " +
                "                                var id = ttmlStyle.getAttribute('xml:id'); " +
                "                                if((id != null) || (id != '')) { " +
                "                                    var styleElement = subtitleTtmParseStyleAttributes(ttmlStyle); " +
                "                                    stylesRegion['style_'+id]=styleElement; " +
                "                                } " +
                "                            } " +
                "                        } " +
                "                    } " +
                "                } " +
                "                if(undefined != finalRegionId) { " +
                "                    var regionElements = regions['region_'+finalRegionId]; " +
                "                    if(undefined != regionElements.style) { " +
                "                        subtitleTtmlAppendStyle(stylesRegion,regionElements.style,computedStyleRegion); " +
                "                    } " +
                "                    for(var idxStyle in regionElements) { " +
                "                        if(idxStyle != 'style') { " +
                "                            var localStyleValue = regionElements[idxStyle]; " +
                "                            computedStyleRegion[idxStyle]=localStyleValue; " +
                "                        } " +
                "                        if((idxStyle == 'style') && (undefined == finalStyleId)) { " +
                "                            finalStyleId = regionElements[idxStyle]; " +
                "                        } " +
                "                    } " +
                "                } " +
                "                if(undefined != finalStyleId) { " +
                "                    subtitleTtmlAppendStyle(stylesRegion,finalStyleId,computedStyleRegion); " +
                "                } " +
                "                if ( 1 == ttmlStylesBody.length ) { " +
                "                    if( (ttmlStylesBody[0].attributes != undefined) && ( 0!= ttmlStylesBody[0].attributes.length )) { " +
                "                        var styleElement = subtitleTtmParseStyleAttributes(ttmlStylesBody[0]); " +
                "                        for(var idxStyle in styleElement) { " +
                "                            if(idxStyle != 'style') { " +
                "                                var localStyleValue = styleElement[idxStyle]; " +
                "                                computedStyleBody[idxStyle]=localStyleValue; " +
                "                            } " +
                "                            if((idxStyle == 'style') && (stylesRegion!=undefined)) { " +
                "                                this.subtitleTtmlAppendStyle(stylesRegion,styleElement[idxStyle],computedStyleBody); " +
                "                            } " +
                "                        } " +
                "                    } " +
                "                    for(var idxStyle in computedStyleBody) { " +
                "                        if (idxStyle == 'left' " +
                "                        || idxStyle == 'top' " +
                "                        || idxStyle == 'width' " +
                "                        || idxStyle == 'height' " +
                "                        || idxStyle == 'opacity' " +
                "                        || idxStyle == 'overflow' " +
                "                        || idxStyle == 'padding' " +
                "                        || idxStyle == 'justify-content' " +
                "                        || idxStyle == 'align-content' " +
                "                        || idxStyle == 'align-items' " +
                "                        || idxStyle == 'z-index' " +
                "                        || idxStyle == '-webkit-writing-mode' " +
                "                        || idxStyle == '-webkit-text-orientation') { " +
                "                            computedStyleRegion[idxStyle] = computedStyleBody[idxStyle]; " +
                "                        } else { " +
                "                            computedStyleStringBody += idxStyle+':'+computedStyleBody[idxStyle]+';'; " +
                "                        } " +
                "                    } " +
                "                } " +
                "                if ( 1 == ttmlStylesDiv.length ) { " +
                "                    if( (ttmlStylesDiv[0].attributes != undefined) && ( 0!= ttmlStylesDiv[0].attributes.length )) { " +
                "                        var styleElement = subtitleTtmParseStyleAttributes(ttmlStylesDiv[0]); " +
                "                        for(var idxStyle in styleElement) { " +
                "                            if(idxStyle != 'style') { " +
                "                                var localStyleValue = styleElement[idxStyle]; " +
                "                                computedStyleDiv[idxStyle]=localStyleValue; " +
                "                            } " +
                "                            if((idxStyle == 'style') && (stylesRegion!=undefined)) { " +
                "                                this.subtitleTtmlAppendStyle(stylesRegion,styleElement[idxStyle],computedStyleDiv); " +
                "                            } " +
                "                        } " +
                "                    } " +
                "                    for(var idxStyle in computedStyleDiv) { " +
                "                        if (idxStyle == 'left' " +
                "                        || idxStyle == 'top' " +
                "                        || idxStyle == 'width' " +
                "                        || idxStyle == 'height' " +
                "                        || idxStyle == 'opacity' " +
                "                        || idxStyle == 'overflow' " +
                "                        || idxStyle == 'padding' " +
                "                        || idxStyle == 'justify-content' " +
                "                        || idxStyle == 'align-content' " +
                "                        || idxStyle == 'align-items' " +
                "                        || idxStyle == 'z-index' " +
                "                        || idxStyle == '-webkit-writing-mode' " +
                "                        || idxStyle == '-webkit-text-orientation') { " +
                "                            computedStyleRegion[idxStyle] = computedStyleDiv[idxStyle]; " +
                "                        } else { " +
                "                            computedStyleStringDiv += idxStyle+':'+computedStyleDiv[idxStyle]+';'; " +
                "                        } " +
                "                    } " +
                "                } " +
                "                if( 1 == ttmlStylesP.length ) { " +
                "                    if( (ttmlStylesP[0].attributes != undefined) && (0!= ttmlStylesP[0].attributes.length )) { " +
                "                        var styleElement = subtitleTtmParseStyleAttributes(ttmlStylesP[0]); " +
                "                        for(var idxStyle in styleElement) { " +
                "                            if(idxStyle != 'style') { " +
                "                                var localStyleValue = styleElement[idxStyle]; " +
                "                                computedStyleP[idxStyle]=localStyleValue; " +
                "                            } " +
                "                            if((idxStyle == 'style') && (stylesRegion!=undefined)) { " +
                "                                this.subtitleTtmlAppendStyle(stylesRegion,styleElement[idxStyle],computedStyleP); " +
                "                            } " +
                "                        } " +
                "                    } " +
                "                    for(var idxStyle in computedStyleP) { " +
                "                        if (idxStyle == 'left' " +
                "                        || idxStyle == 'top' " +
                "                        || idxStyle == 'width' " +
                "                        || idxStyle == 'height' " +
                "                        || idxStyle == 'opacity' " +
                "                        || idxStyle == 'overflow' " +
                "                        || idxStyle == 'padding' " +
                "                        || idxStyle == 'justify-content' " +
                "                        || idxStyle == 'align-content' " +
                "                        || idxStyle == 'align-items' " +
                "                        || idxStyle == 'z-index' " +
                "                        || idxStyle == '-webkit-writing-mode' " +
                "                        || idxStyle == '-webkit-text-orientation') { " +
                "                            computedStyleRegion[idxStyle] = computedStyleP[idxStyle]; " +
                "                        } else { " +
                "                            computedStyleStringP += idxStyle+':'+computedStyleP[idxStyle]+';'; " +
                "                         } " +
                "                    } " +
                "                } " +
                "                for(var idxStyle in computedStyleRegion) { " +
                "                    computedStyleStringRegion += idxStyle+':'+computedStyleRegion[idxStyle]+';'; " +
                "                } " +
                "                returnedStyles.regionStyles = computedStyleStringRegion; " +
                "                returnedStyles.bodyStyles = computedStyleStringBody; " +
                "                returnedStyles.divStyles = computedStyleStringDiv; " +
                "                returnedStyles.pStyles = computedStyleStringP; " +
                "                returnedStyles.retrievedStyles = stylesRegion; " +
                "            } " +
                "            return returnedStyles; " +
                "        } " +
                "        function formatTextForHTMLDisplay(str,is_xhtml) { " +
                "           var breakTag = (is_xhtml || typeof is_xhtml === 'undefined') ? '<br />' : '<br>'; " +
                "           return (str + '').replace(/([^>\\r\\n]?)(\\r\\n|\\n\\r|\\r|\\n)/g, '$1' + breakTag + '$2'); " +
                "        } " +
                "        function newTtmlSubtitle(subId,subtitleText,ttmlStylingBuffer,classes) { " +
                "            var subDiv = document.getElementById('sub-' + subId); " +
                "            if (!subDiv) { " +
                "                subDiv = document.createElement('div'); " +
                "            } " +
                "            subDiv.className = 'subdiv'; " +
                "            subDiv.id = 'sub-' + subId; " +
                "            var stylesToApply = subtitleTtmlStyleComputing(ttmlStylingBuffer); " +
                "            var regionId = stylesToApply.regionId; " +
                "            var regionDiv = document.getElementById('region-' + regionId); " +
                "            if (!regionDiv) { " +
                "                regionDiv = document.createElement('div');  " +
                "            } " +
                "            regionDiv.className = 'regiondiv'; " +
                "            if(classes) { regionDiv.className += ' ' + classes; } " +
                "            regionDiv.id = 'region-' + regionId; " +
                "            regionDiv.style.cssText = stylesToApply.regionStyles; " +
                "            subDiv.style.cssText = ''; " +
                "            var processedSubtitleText = subtitleTtmlStyleProcessSpan(subtitleText,stylesToApply.retrievedStyles); " +
                "            var theInnerHtml = '<div class=\"sqp-ttml-inner-body\" '; " +
                "            if (stylesToApply.bodyStyles != '') { " +
                "                theInnerHtml +='style=\"'+stylesToApply.bodyStyles+'\" '; " +
                "            } " +
                "            theInnerHtml += '><div class=\"sqp-ttml-inner-div\" '; " +
                "            if (stylesToApply.divStyles != '') { " +
                "                theInnerHtml +='style=\"'+stylesToApply.divStyles+'\" '; " +
                "            } " +
                "            theInnerHtml +='><div class=\"sqp-ttml-inner-p\" '; " +
                "            if (stylesToApply.pStyles != '') { " +
                "                theInnerHtml += 'style=\"'+stylesToApply.pStyles+'\" '; " +
                "            } " +
                "            theInnerHtml += '>'+processedSubtitleText+'</div></div></div>'; " +
                "            subDiv.innerHTML = theInnerHtml; " +
                "            document.getElementById('subtitles').style.fontSize = '6.66vh'; " +
                "            var prevSubDiv = document.getElementById('sub-' + subId); " +
                "            var container = document.getElementById('subtitles'); " +
                "            if ((null == prevSubDiv) || (prevSubDiv.parentNode.id != regionDiv.id)) { " +
                "                if (null != prevSubDiv) { " +
                "                    var regionNode = prevSubDiv.parentNode; " +
                "                    regionNode.removeChild(prevSubDiv); " +
                "                    if ((!regionNode.hasChildNodes()) && (regionNode != container)) { " +
                "                      regionNode.parentNode.removeChild(regionNode); " +
                "                    } " +
                "                } " +
                "                regionDiv.appendChild(subDiv); " +
                "                container.appendChild(regionDiv); " +
                "            } " +
                "            setUIOnTop(); " +
                "        }" +
                "        </script>" +
                "    </head>" +
                "    <body>" +
                "        <div class='sqp-subtitle-rendering' id='subtitles'></div> " +
                "    </body>" +
                "</html>");

        // Cleared right before loading, so nothing treats the page as ready until onPageFinished
        // runs for this load. The string was assembled with API-level choices. On API 19 or lower,
        // the CSS has no justify-content on cue divs and gives text-ttml a column flex direction.
        // The script there maps tts:textAlign to align-items and also copies tts:displayAlign into
        // justify-content. On newer levels, textAlign maps to justify-content and displayAlign
        // only to align-content.
        pageLoaded = false;
        // Loads the generated markup directly, with no URL. Among the script's attribute mappings:
        // an rgba color has its last component divided by 255, so 'rgba(255,0,0,128)' becomes
        // 'rgba(255,0,0,0.50196...)'. textDecoration tokens are lowercased and mapped to CSS
        // names, with the no- forms dropped, so 'underline noLineThrough' gives 'underline '.
        // writingMode tb and tbrl become vertical-rl with upright glyphs, tblr becomes
        // vertical-lr, and rl or rltb give right-to-left with bidi override. Attribute names not
        // listed in the script are ignored.
        loadData(html.toString(), "text/html", null);
    }

    /**
     * Left empty so WebView's own animated scroll updates never move the page; cues stay where the
     * CSS places them.
     */
    @Override
    public void computeScroll() {
      // scrolling disabled
    }
    /**
     * Returning false tells Android this view did not consume the event, so touches go on to the
     * parent instead of scrolling or selecting inside the page.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }    //prevent touch events for scroll

    /**
     * Returns false without calling the superclass, which skips WebView's own over-scroll handling
     * entirely.
     */
    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return false;
    }

    /**
     * A no-op, so any request to scroll leaves the page at its origin.
     */
    @Override
    public void scrollTo(int x, int y) {}



    /**
     * Last stylesheet passed to setCustomStyle, kept so onPageFinished can inject it again; null
     * means none and is sent as an empty string.
     */
    private String customStyle = null;
    /**
     * Last width passed to setMaxResolution, 0 until set; the page divides TTML pixel widths by
     * its copy of this value to get vw units.
     */
    private int maxVideoWidth = 0;
    /**
     * Height counterpart; the page divides TTML pixel heights by its copy of this value to get vh
     * units.
     */
    private int maxVideoHeight = 0;
    /**
     * Last value given to setUiOnTop, recorded even before the page is ready so onPageFinished can
     * apply it.
     */
    private boolean uiOnTop = false;
    /**
     * True only after onPageFinished has run for the current load. It gates setUiOnTop alone; the
     * other methods send their script whatever its value.
     */
    private boolean pageLoaded = false;

    /**
     * Removes every cue, plain or TTML, in one call; the stored resolution, style and UI flag are
     * left unchanged.
     */
    protected final void clearSubtitles() {
        // clearAllSubtitles empties the #subtitles container's innerHTML. That drops every subdiv
        // and regiondiv, so later cues with old ids are created fresh instead of reused.
        loadUrl("javascript:clearAllSubtitles()");
    }

    /**
     * Removes one cue by the id it was shown with; an id that is not on screen leaves the page
     * unchanged.
     */
    protected final void removeSubtitle(int subId) {
        // The id is sent as a bare number. In the page, 'sub-' + 5 gives the same 'sub-5' as the
        // quoted '5' used when showing, so both paths address the same div. After removing the cue
        // div, the page also removes its parent if that parent has no children left and is not the
        // container. This drops a TTML region once its last cue goes.
        loadUrl("javascript:removeSubtitle(" + subId + ")");
    }

    /**
     * Records the video size and sends it to the page as the scale for TTML lengths; cues already
     * shown keep the CSS computed for them. In the page, tts:extent and tts:origin pass through
     * the X and Y conversions to become width and height or left and top. With 'auto', extent
     * gives 100% and origin gives 0%. tts:padding with one to four values is expanded to a
     * four-value CSS padding, using Y for the vertical sides and X for the horizontal sides.
     */
    protected final void setMaxResolution(int width, int height) {
        // Worked X conversion with width 1280: '320px' becomes 320*100/1280 = 25vw. Cell lengths
        // ignore the width and use 32 columns, so '2c' becomes 6.25vw. Other units such as '10%'
        // pass through unchanged. A padding of '1c 2c' therefore yields '6.666...vh 6.25vw
        // 6.666...vh 6.25vw'.
        maxVideoWidth = width;
        // Worked Y conversion with height 720: '72px' becomes 72*100/720 = 10vh. Cells use 15
        // rows, so '3c' becomes 20vh. A fontSize of '1c' gives 6.666...vh, which matches the
        // 6.66vh font size the page sets on the container for TTML cues. lineHeight uses the same
        // conversion.
        maxVideoHeight = height;
        // setMaxResolutionForTTML accepts the pair only when both numbers are nonzero, so (0, 480)
        // changes nothing. Outline thickness is converted to pixels from the width: with 1280,
        // '1c' becomes 1/15*1280 ≈ 85.3px and '1%' becomes 12.8px. A one-value tts:textOutline
        // gives four unblurred shadows offset by plus and minus the thickness. With two values,
        // the first counts as a color when it contains '#', 'rgb' or a listed color name;
        // otherwise the pair is thickness then blur.
        loadUrl("javascript:setMaxResolutionForTTML(" + maxVideoWidth + "," + maxVideoHeight + ")");
    }

    /**
     * Turns any text into something that can sit inside a single-quoted JavaScript string literal
     * in a javascript: URL. Backslashes and both quote kinds get a preceding backslash, CR and LF
     * become escape sequences, and U+2028 and U+2029 are written as unicode escapes. For example,
     * it's becomes it\'s, and a two-line cue arrives in the page with its line break intact.
     */
    private static String escapeJs(String value) {
        // String.valueOf turns a null reference into the four-character text null, so callers
        // wanting an empty value must pass an empty string, as setCustomStyle does.
        String s = String.valueOf(value);
        // Sized with some room for escapes so short texts rarely make it grow; it still grows when
        // more are needed.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                // A lone backslash would otherwise escape whatever follows it inside the literal,
                // so it is doubled.
                case '\\': sb.append("\\\\"); break;
                // Single quotes delimit every literal built by the show and style methods; an
                // unescaped one would end the string early and the rest would be read as script.
                case '\'': sb.append("\\'"); break;
                // Escaping double quotes as well keeps the result valid inside either kind of
                // quote.
                case '"': sb.append("\\\""); break;
                // A raw line break cannot appear inside a JavaScript string literal; the escape
                // restores the newline in the value the page receives.
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // These two separators count as line terminators in older JavaScript engines, so
                // they are escaped like LF and CR.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                // Every other character, non-ASCII text included, is copied unchanged.
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Shows a plain cue whose content is HTML and whose style is inline CSS text. In the page,
     * newSubtitle reuses the div 'sub-' plus subId if it exists, or else creates one with class
     * subdiv. It then replaces the div's cssText and innerHTML, appends the extra classes, and
     * attaches a new div to #subtitles. Finally it calls setUIOnTop with no argument, so the cue
     * takes the current UI position without a transition.
     */
    protected final void showSubtitle(int subId, Subtitles.Cue cue) {
        // Every argument is single-quoted, subId included; the page builds 'sub-5' from it for cue
        // 5. Content, style and classes go through escapeJs so that quotes or line breaks in them
        // stay inside their literals.
        loadUrl("javascript:newSubtitle('" + subId + "', '" + escapeJs(cue.content) + "', '" + escapeJs(cue.style) + "', '" + escapeJs(cue.classes) + "')");
    }

    /**
     * Shows a TTML cue whose content is paragraph markup. newTtmlSubtitle sets the region div's
     * cssText from the computed region CSS. It wraps the text in nested sqp-ttml-inner-body, -div
     * and -p divs that carry the level styles. It moves the cue into that region only if the cue
     * is unattached or in another region, and drops an old region left empty. Each opening span
     * tag is first rebuilt with one style attribute, so 'Hi <span tts:color="red">' becomes 'Hi
     * <span style="color:red; ">'.
     */
    protected final void showTtmlSubtitle(int subId, Subtitles.Cue cue, String ttmlStylingBuffer) {
    // The page needs exactly one ttml_styling element in this buffer; otherwise it falls back to
    // region id 'anonymous' with no styles. Regions under layout and style tags under styling are
    // indexed by xml:id, and the style tags are first renamed to sqp_style so the HTML parser does
    // not treat them as stylesheets. The chosen region applies its style, then its own attributes,
    // then its style again, so the style wins where both set a value. For body, div and p,
    // positioning and alignment keys go to the region, with later levels overwriting earlier ones,
    // and the rest form that level's CSS.
    loadUrl("javascript:newTtmlSubtitle('" + subId + "', '"+escapeJs(cue.content)+"', '"+escapeJs(ttmlStylingBuffer)+"', '" +escapeJs(cue.classes)+"')");
    }

    /**
     * Replaces the page's extra stylesheet with the given CSS text, or clears it when the text is
     * null; the text is remembered for replay after a load.
     */
    protected final void setCustomStyle(String style) {
        customStyle = style;
        // injectCustomStyle sets the innerHTML of the injectedStyle element, so each call replaces
        // the previous CSS rather than adding to it. The null check keeps String.valueOf from
        // sending the word null as CSS.
        loadUrl("javascript:injectCustomStyle('" + escapeJs(style == null ? "" : style) + "')");
    }

    /**
     * Records whether cues should be lifted and tells the page when it is ready; before that the
     * value is only stored, and onPageFinished sends it later.
     */
    protected final void setUiOnTop(boolean uiOnTop) {
        // Stored first so a call made before loading finishes is not lost.
        this.uiOnTop = uiOnTop;
        // In the page, setUIOnTop(true) stores the flag, adds ui-up and shifts each region or cue
        // div up in proportion to its top. Take a 720px container, 50px of bottom padding and a
        // region whose style.top is '80%'. Then rtop = 80*720/100 = 576 and the shift is
        // -576*50/720 = -40px. That shift is applied as a translate with a 0.5s transition,
        // because an argument was passed.
        if (pageLoaded) {
            // An element whose top comes out as 0 and whose inline height is exactly 100% is not
            // translated. Instead the container's inline padding-bottom is copied into its
            // margin-bottom. setUIOnTop(false) removes ui-up and resets every other translate to
            // 0px. When style.top has no number, the element's on-screen top from
            // getBoundingClientRect is used directly.
            if (uiOnTop)
                loadUrl("javascript:setUIOnTop(true)");
            else loadUrl("javascript:setUIOnTop(false)");
        }
    }
}
