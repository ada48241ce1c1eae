// MRAID 2.0 for ads shown in MraidView. The creative calls window.mraid; its calls go to the SDK as
// mraid://command/param... navigations, one at a time, each sent once the SDK has called
// sdkExecutionDone. The SDK answers through window.mraidBridge.
(function () {
  var state = 'loading', viewable = false, tracing = false, readyFired = false, busy = false;
  var queue = [], listeners = {}, features = {};
  var maxSize = {width: 0, height: 0}, screenSize = {width: 0, height: 0};
  var currentPosition = {x: 0, y: 0, width: 0, height: 0}, defaultPosition = currentPosition;
  var expandProperties = {width: 0, height: 0, useCustomClose: false, isModal: true};
  var resizeProperties = {width: 0, height: 0, offsetX: 0, offsetY: 0, customClosePosition: 'top-right', allowOffscreen: true};
  var orientationProperties = {allowOrientationChange: true, forceOrientation: 'none'};

  function copy(o) {
    var c = {};
    for (var k in o) c[k] = o[k];
    return c;
  }

  function merge(target, values) {
    for (var k in values) if (k in target) target[k] = values[k];
  }

  function next() {
    if (!busy && queue.length > 0) {
      busy = true;
      window.location = queue.shift();
    }
  }

  // Each parameter is encoded twice: the SDK decodes the path segment and then its text.
  function send(command) {
    var url = 'mraid://' + command;
    for (var i = 1; i < arguments.length; i++) url += '/' + encodeURIComponent(encodeURIComponent(String(arguments[i])));
    queue.push(url);
    next();
  }

  function fire(event) {
    var args = Array.prototype.slice.call(arguments, 1);
    if (tracing) send('trace', 'event ' + event + ' ' + args.join(','));
    var list = (listeners[event] || []).slice();
    for (var i = 0; i < list.length; i++) list[i].apply(null, args);
  }

  window.mraidBridge = {
    error: function (action, message) { fire('error', message, action); },
    setMaxSize: function (width, height, screenWidth, screenHeight) {
      maxSize = {width: width, height: height};
      screenSize = {width: screenWidth, height: screenHeight};
      if (expandProperties.width === 0) {
        expandProperties.width = screenWidth;
        expandProperties.height = screenHeight;
      }
    },
    sdkExecutionDone: function () { busy = false; next(); },
    sdkReady: function (customClose, isReady, newState, isViewable, sms, tel, storePicture, calendar) {
      expandProperties.useCustomClose = customClose;
      state = newState;
      viewable = isViewable;
      features = {sms: sms, tel: tel, storePicture: storePicture, calendar: calendar, inlineVideo: false};
      if (!readyFired) {
        readyFired = true;
        fire('ready');
      }
    },
    setDefaultPosition: function () { defaultPosition = copy(currentPosition); },
    setPosition: function (x, y, width, height) {
      var resized = width !== currentPosition.width || height !== currentPosition.height;
      currentPosition = {x: x, y: y, width: width, height: height};
      if (resized && state !== 'loading') fire('sizeChange', width, height);
    },
    setState: function (newState) {
      if (newState !== state) {
        state = newState;
        fire('stateChange', newState);
      }
    },
    setTracing: function (enabled) { tracing = enabled; },
    setIsViewable: function (isViewable) {
      if (isViewable !== viewable) {
        viewable = isViewable;
        fire('viewableChange', isViewable);
      }
    }
  };

  window.mraid = {
    getVersion: function () { return '2.0'; },
    addEventListener: function (event, listener) { (listeners[event] = listeners[event] || []).push(listener); },
    removeEventListener: function (event, listener) {
      var list = listeners[event] || [];
      var i = list.indexOf(listener);
      if (!listener) listeners[event] = [];
      else if (i >= 0) list.splice(i, 1);
    },
    getState: function () { return state; },
    isViewable: function () { return viewable; },
    getPlacementType: function () { return 'inline'; },
    supports: function (feature) { return features[feature] === true; },
    getMaxSize: function () { return copy(maxSize); },
    getScreenSize: function () { return copy(screenSize); },
    getCurrentPosition: function () { return copy(currentPosition); },
    getDefaultPosition: function () { return copy(defaultPosition); },
    getExpandProperties: function () { return copy(expandProperties); },
    setExpandProperties: function (properties) {
      merge(expandProperties, properties);
      var p = expandProperties;
      send('setExpandProperties', p.width, p.height, p.useCustomClose, p.isModal);
    },
    getResizeProperties: function () { return copy(resizeProperties); },
    setResizeProperties: function (properties) {
      merge(resizeProperties, properties);
      var p = resizeProperties;
      send('setResizeProperties', p.offsetX, p.offsetY, p.width, p.height, p.customClosePosition, p.allowOffscreen);
    },
    getOrientationProperties: function () { return copy(orientationProperties); },
    setOrientationProperties: function (properties) {
      merge(orientationProperties, properties);
      send('setOrientationProperties', orientationProperties.allowOrientationChange, orientationProperties.forceOrientation);
    },
    useCustomClose: function (customClose) {
      expandProperties.useCustomClose = customClose;
      send('useCustomClose', customClose);
    },
    open: function (url) { send('open', url); },
    expand: function (url) { if (url) send('expand', url); else send('expand'); },
    resize: function () { send('resize'); },
    close: function () { send('close'); },
    playVideo: function (url) { send('playVideo', url); },
    storePicture: function (url) { send('storePicture', url); },
    createCalendarEvent: function (event) { send('createCalendarEvent', JSON.stringify(event)); }
  };

  // The SDK reads the ad's data tags from the page, so the page goes to it once it is parsed.
  function sendPage() { SASIA_MRAID.receiveInnerHTML(document.documentElement.outerHTML); }
  if (document.readyState === 'loading') document.addEventListener('DOMContentLoaded', sendPage);
  else sendPage();
  send('loaded');
})();
