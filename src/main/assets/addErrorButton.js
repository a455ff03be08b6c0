(function () {
    if (document.getElementById('error-retry')) {
        return;
    }
    var button = document.createElement('button');
    button.id = 'error-retry';
    button.textContent = '@@BUTTON_TEXT@@';
    button.onclick = function () { window.location.reload(); };
    (document.body || document.documentElement).appendChild(button);
})();
